/*
 * Checked exception for failures while managing or starting jobs; SingleJobControl throws it when
 * a job is started while an unfinished job is still present.
 */
package com.id.job;

/**
 * Fehler beim Verwalten oder Starten von Jobs.
 */
public class JobException extends Exception
{
    private static final long serialVersionUID = 2083892623739318655L;

    public JobException()
    {
        super();
    }

    public JobException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public JobException(String message)
    {
        super(message);
    }

    public JobException(Throwable cause)
    {
        super(cause);
    }
}
