package com.id.job;

/**
 * JobListener
 *
 */
public interface JobListener
{
    /** Wird beim Start eines neuen Jobs aufgerufen. */
    public void jobStarted(JobWorker<?> jobWorker);

    /**
     * Wird beim Beenden eines Jobs aufgerufen.
     */
    public void jobStopped(JobWorker<?> jobWorker);
}
