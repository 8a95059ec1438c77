package com.id.job;

import com.id.persistence.TenantHolder;
import com.id.threads.ThreadPool;
import com.id.threads.ThreadPoolType;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jobgruppe, in der immer höchstens ein nicht beendeter Job existiert.
 */
public class SingleJobControl extends AbstractJobGroup
{
    /** Logger für die Klasse. */
    private static final Logger log = LoggerFactory.getLogger(SingleJobControl.class);

    /** Zu startender Job. */
    private JobProcess job = null;
    
    /**
     * C'tor
     */
    SingleJobControl(String name, JobListenerSupport jobListenerSupport)
    {
        super(name, jobListenerSupport);
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see JobGroup#clearJobs()
     */
    public synchronized void clearJobs()
    {
        // Only a finished job is dropped. A job that has not finished stays listed and keeps
        // blocking new starts.
        if ((job != null) && job.isFinished())
        {
            job = null;
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see JobGroup#killJob(String)
     */
    public synchronized void killJob(String jobUuid)
    {
        // The uuid is ignored; whichever single job is current gets aborted if it is working.
        if ((job != null) && job.isWorking())
        {
          job.kill();
        }
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see JobGroup#listJobs()
     */
    public synchronized List<JobStatus> listJobs()
    {        
        List<JobStatus> jobList = new LinkedList<>();

        if (job != null)
        {
            jobList.add(job.getJobStatus());
        }
        
        return jobList;
    }

    /**
     * Startet den Job im Hintergrund. Es existiert immer nur ein nicht beendeter Job.
     */
    public synchronized String startJob(String action, final JobWorker<? extends Object> worker) throws JobException
    {
        // Solange noch ein Job nicht beendet ist, darf kein neuer gestartet werden.
        if ((job != null) && !job.isFinished())
        {
            // A job in CREATED, WORKING or STOPPED still blocks; only FINISHED frees the slot.
            // Because the method is synchronized, two concurrent calls cannot both pass this
            // check.
            String message = String.format("%s: Cannot start new job. There is already a running job present with action %s",
                this.getDisplayName(), this.job.getAction());

            log.error(message);
            throw new JobException(message);
        }
        
        // JobProcess aufbauen und als zu startenden Job setzen.
        job = new JobProcess(action, worker);
        
        // The new job has already replaced any finished one, so calling clearJobs before a new
        // start is not required.
        final String uuid = job.getUuid();

        ThreadPool.getInstance(ThreadPoolType.LONGRUNNING).execute(new Runnable()
        {
            public void run()
            {
                // Runs under the tenant captured when the worker was created, not under the pool
                // thread's tenant.
                TenantHolder.doWithTenant(worker.getTenant(),() -> {
                    if (getJobListenerSupport() != null)
                    {
                        // Notify listeners about the job start.
                        getJobListenerSupport().fireJobStarted(worker);
                    }

                    try
                    {
                        worker.start();
                    }
                    finally
                    {
                        if (getJobListenerSupport() != null)
                        {
                            // Notify listeners about the job end.
                            getJobListenerSupport().fireJobStopped(worker);
                        }
                    }
                });
            }
        });

      log.info(String.format("%s: Starting new job with action %s", this.getDisplayName(), action));
      
      return uuid;
    }

    /**
     * 
     * @see JobGroup#getDisplayName()
     */
    public String getDisplayName()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("[" + SingleJobControl.class.getSimpleName() + " - " + this.getName() + "]");
        
        return sb.toString();  
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see JobGroup#getJob(String)
     */
    public synchronized JobWorker<? extends Object> getJob(String uuid)
    {
        if (uuid == null)
        {
            // A null uuid is rejected. The uuid of an earlier, replaced job returns null.
            throw new IllegalArgumentException("jobUuid must not be null");
        }
        
        if ((job != null) && uuid.equals(job.getUuid()))
        {
            return job.getJobWorker();
        }
        else
        {
            return null;
        }
    }
}
