package com.id.job;

import com.id.persistence.PersistenceUnitUser;
import com.id.persistence.TenantHolder;
import com.id.shared.app.progress.DefaultProgressor;
import com.id.shared.app.progress.ProgressListener;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstrakte Klasse, die man implementieren muss, wenn man einen Langzeit-Job ausführen lassen will.
 * Der Worker durchläuft die Zustände {@link JobState} und merkt sich den Tenant des erzeugenden Threads.
 */
public abstract class JobWorker<T> extends DefaultProgressor<ProgressListener> implements PersistenceUnitUser
{
    /** Logger für die Klasse. */
    private static final Logger logger = LoggerFactory.getLogger(JobWorker.class);

    private T value;
    private JobState jobState = JobState.CREATED;
    private String sessionId = null;
    private String tenant = null;

    public JobWorker()
    {
        // The tenant is taken from the constructing thread, so create the worker on a thread
        // carrying the tenant the job should run under. The job groups restore it on the pool
        // thread.
        this.tenant = TenantHolder.getCurrentThreadTenant();
    }
    
    /**
     * @return the computed value
     */
    public synchronized T getValue()
    {
        return this.value;
    }

    /**
     * @param t value
     */
    private synchronized void setValue(T t)
    {
        this.value = t;
    }

    /**
     * Start working.
     */
    public void start()
    {
        try
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(String.format("JobWorker: %s: Start working.", this.getClass().getName()));
            }

            // If construct throws, the value is never set and getValue returns null.
            setJobState(JobState.WORKING);

            // Start long-running computation.
            setValue(construct());
        }
        finally
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(String.format("JobWorker: %s: End working", this.getClass().getName()));
            }

            // Runs even when construct throws. The state moves to STOPPED, finished is called, and
            // FINISHED is set even if finished throws. The original exception still propagates.
            setJobState(JobState.STOPPED);
            
            try
            {
                finished();
            }
            finally
            {
                setJobState(JobState.FINISHED);
            }
        }
    }

    /**
     * @return The tasks's value.
     */
    protected abstract T construct();

    /**
     * Called when the task is finished.
     * <br>
     * <b>This method is also called, if the thread has been aborted.</b>
     */
    protected abstract void finished();

    /**
     * @return True if the job-worker is working.
     */
    public boolean isWorking()
    {
        return this.getJobState().equals(JobState.WORKING);
    }
    
    /**
     * @return True if the job-worker has been started.
     */
    public boolean isStarted()
    {
        return JobState.WORKING.compareTo(this.getJobState()) <= 0;
    }
    
    /**
     * @return True if the job-worker has finished.
     */
    public boolean isFinished()
    {
        return this.getJobState().equals(JobState.FINISHED);
    }
    
    public synchronized JobState getJobState()
    {
        return jobState;
    }
    
    /**
     * Sets the job state; only transitions to a greater state are allowed.
     * 
     * @param jobState
     */
    private synchronized void setJobState(JobState jobState)
    {
        if (jobState == null)
        {
            throw new NullPointerException("jobState must not be null");
        }
        // Setting the current state again does nothing.
        if (jobState.equals(this.jobState))
        {
            // jobState does not change!
            return;
        }
        // States only move forward in declaration order, and skipping is allowed, e.g. CREATED
        // straight to STOPPED.
        if (this.jobState.compareTo(jobState) < 0)
        {
            // Set jobState to the "greater" state, e.g. from CREATED to WORKING ...
            this.jobState = jobState;
            return;
        }
        
        // A backward move, e.g. FINISHED to WORKING, is rejected. A second call to start therefore
        // throws IllegalStateException.
        throw new IllegalStateException(String.format(
            "Current jobState is %s. It is not permitted to set to the lesser state %s.", 
            this.jobState.toString(), jobState.toString()));
    }

    /** 
     * Ein JobWorker kann abweichend von Default-Konfiguration Einstellungen für die PersistenceUnits des ModelProviders vornehmen.
     * - einblenden von Persistenceunits
     * - eventuelle Migrate-Daten bei einer Migration
     * - eventuelle Daten bei einem Merge
     *  
     * {@inheritDoc}
     * 
     * @see PersistenceUnitUser#getRequiredPersistenceUnits
     */
    public Set<String> getRequiredPersistenceUnits()
    {
        // Returns null by default; subclasses override this to name the persistence units they
        // need.
        return null;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(final String sessionId)
    {
        this.sessionId = sessionId;
    }

    public String getTenant()
    {
        return tenant;
    }

    @Override
    public void updateProgressListener(int progress)
    {
        super.updateProgressListener(progress);
    }

}
