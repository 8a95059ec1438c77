/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.exception;

/**
 * Error while loading or running MLMs: a short kind ("file IO error", ...) and the message text.
 */
public class ArdenRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final String kind;

    public ArdenRuntimeException(String kind, String message)
    {
        super(message);
        this.kind = kind;
    }

    public ArdenRuntimeException(String kind, String message, Throwable cause)
    {
        super(message, cause);
        this.kind = kind;
    }

    @Override
    public String toString()
    {
        return getClass().getName() + " (" + kind + "): " + getMessage();
    }
}
