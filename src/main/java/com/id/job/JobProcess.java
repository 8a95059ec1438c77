/*
 * Wraps a JobWorker as one job known to a job group. The constructor gives it a random UUID and
 * registers itself as the worker's progress listener. State queries are passed on to the worker,
 * and getJobStatus copies state and progress into a JobStatus snapshot, which listJobs of the job
 * groups returns.
 */
package com.id.job;

import com.id.shared.app.progress.ProgressAdapter;

import java.util.UUID;

/**
 * Ein Job mit eigener UUID, der den Fortschritt seines {@link JobWorker} verfolgt.
 */
public class JobProcess extends ProgressAdapter
{
    private String uuid;
    private String action;
    private JobWorker<? extends Object> jobWorker;
    
    JobProcess(String action, JobWorker<? extends Object> jobWorker)
    {
        // The random UUID tells processes apart; the job groups key their maps and lookups on it.
        this.uuid = UUID.randomUUID().toString();
        this.action = action;
        this.jobWorker = jobWorker;
        // The worker reports progress to this object, so the message and percentage read later by
        // toString and getJobStatus come from the worker. The worker must not be null here.
        this.jobWorker.setProgressListener(this);
    }
    
    String getAction()
    {
        return action;
    }
    
    JobWorker<? extends Object> getJobWorker()
    {
        return jobWorker;
    }
    
    String getUuid()
    {
        return uuid;
    }
    
    /**
     * Bricht den Job ab, falls er gerade läuft.
     */
    void kill()
    {
        // Only a worker in state WORKING is aborted; a job that is CREATED, STOPPED or FINISHED is
        // left as it is.
        if (this.jobWorker.isWorking())
        {
            this.jobWorker.abort();
        }
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see Object#toString()
     */
    public String toString()
    {
        // Joins the values with '|' in the order uuid, action, working flag, message, percentage.
        StringBuilder sb = new StringBuilder();
        sb.append(this.uuid);
        sb.append("|");
        sb.append(this.action);
        sb.append("|");
        sb.append(this.jobWorker.isWorking());
        sb.append("|");
        sb.append(this.getMessage());
        sb.append("|");
        sb.append(this.getPercentage());
        return sb.toString();
    }

    /**
     * 
     * @see JobWorker#isWorking()
     */
    boolean isWorking()
    {
        return this.jobWorker.isWorking();
    }

    /**
     * 
     * @see JobWorker#isStarted()
     */
    boolean isStarted()
    {
        return this.jobWorker.isStarted();
    }

    /**
     * 
     * @see JobWorker#isAborted()
     */
    boolean isAborted()
    {
        return this.jobWorker.isAborted();
    }
        
    /**
     *  
     * @see JobWorker#isFinished()
     */
    boolean isFinished()
    {
        return this.jobWorker.isFinished();
    }
    
    /**
     *  
     * @see JobWorker#getJobState()
     */
    JobState getJobState()
    {
        return this.jobWorker.getJobState();
    }

    /**
     * @return Momentaufnahme des Job-Zustands
     */
    JobStatus getJobStatus()
    {
        // Argument order matters: the JobStatus constructor takes progress before progressMin and
        // progressMax.
        JobStatus jobStatus = new JobStatus(this.action, this.uuid, this.getJobState(), this.isAborted(),
            this.getMessage(), this.getPercentage(), this.getProgress(), this.getProgressMin(), this.getProgressMax());
        return jobStatus;
    }
}
