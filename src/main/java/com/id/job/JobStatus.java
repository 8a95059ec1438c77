/*
 * Snapshot of one job's state and progress, built by JobProcess.getJobStatus and returned by the
 * job groups from listJobs. It has no setters. Its state checks read the stored JobState, not the
 * live worker, so they keep their values after the worker moves on.
 */
package com.id.job;

/**
 * JobStatus
 */
public class JobStatus
{
    private JobState jobState;
    private String action;
    private String message;
    private float percentage;
    private String uuid;
    private boolean aborted;
    private int progressMin;
    private int progressMax;
    private int progress;

    /**
     * Parameters come in a different order than the fields: progress comes before progressMin and
     * progressMax.
     */
    public JobStatus(String action, String uuid, JobState jobState, boolean aborted, String message, float percentage,
            int progress, int progressMin, int progressMax)
    {        
        this.uuid = uuid;
        this.jobState = jobState;
        this.aborted = aborted;
        this.action = action;
        this.message = message;
        this.percentage = percentage;
        this.progressMin = progressMin;
        this.progressMax = progressMax;
        this.progress = progress;
    }
    
    /**
     * 
     * @see JobWorker#isWorking()
     */
    public boolean isWorking()
    {
        // Only WORKING counts; STOPPED, the short phase between construct and finished, already
        // counts as not working.
        return JobState.WORKING.equals(this.jobState);
    }

    /**
     * 
     * @see JobWorker#isStarted()
     */
    public boolean isStarted()
    {
        // Relies on the enum declaration order: WORKING, STOPPED and FINISHED count as started,
        // CREATED does not.
        return JobState.WORKING.compareTo(this.jobState) <= 0;
    }
    
    /**
     * 
     * @see JobWorker#isFinished()
     */
    public boolean isFinished()
    {
        return JobState.FINISHED.equals(this.jobState);
    }

    public JobState getJobState()
    {
        return this.jobState;
    }
    
    public String getAction()
    {
        return this.action;
    }
    
    public String getMessage()
    {
        return this.message;
    }
    
    public float getPercentage()
    {
        return this.percentage;
    }
    
    public String getUuid()
    {
        return this.uuid;
    }

    public boolean isAborted()
    {
        return this.aborted;
    }

    public int getProgressMin()
    {
        return progressMin;
    }

    public int getProgressMax()
    {
        return progressMax;
    }

    public int getProgress()
    {
        return progress;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see Object#toString()
     */
    public String toString()
    {
        // Same '|'-joined layout as JobProcess.toString, but the working flag comes from the
        // snapshot's stored state.
        StringBuilder sb = new StringBuilder();
        sb.append(this.uuid);
        sb.append("|");
        sb.append(this.action);
        sb.append("|");
        sb.append(this.isWorking());
        sb.append("|");
        sb.append(this.message);
        sb.append("|");
        sb.append(this.percentage);
        return sb.toString();
    }
}
