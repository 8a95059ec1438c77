package com.id.job;

/**
 * Verwaltung und Benachrichtigung von {@link JobListener}n.
 */
public interface JobListenerSupport
{
    /**
     * Registriert einen {@link JobListener} bei diesem {@link JobListenerSupport}.
     * 
     * @param listener Der zu registrierende JobListener.
     */
    public void registerJobListener(JobListener listener);
    
    /**
     * Deregistriert einen {@link JobListener} von diesem {@link JobListenerSupport}.
     * 
     * @param listener Der zu deregistrierende JobListener.
     */
    public void unregisterJobListener(JobListener listener);
    
    /**
     * Informiert alle {@link JobListener} über den
     * Start eines neuen Jobs.
     * @param worker JobWorker that started the job.
     */
    public void fireJobStarted(JobWorker<?> worker);
    
    /**
     * Informiert alle {@link JobListener} über
     * das Beenden von einem Jobs.
     * @param worker JobWorker of the stopped job.
     */
    public void fireJobStopped(JobWorker<?> worker);
}
