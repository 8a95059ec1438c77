package com.id.job;

import com.id.persistence.TenantHolder;
import com.id.threads.ThreadPool;
import com.id.threads.ThreadPoolType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verwaltet eingereihte Jobs und führt sie über den {@link ThreadPool} aus, maximal so viele zeitgleich,
 * wie dieser zulässt.
 * 
 * Die Jobs werden gespeichert, um z.B. ihren Fortschritt anzeigen zu können; sie liegen entweder in der
 * Warteschlange oder in der Liste der gestarteten bzw. abgearbeiteten Jobs.
 */
public class QueuedJobControl extends AbstractJobGroup
{
  /** Logger für die Klasse. */
  private static final Logger logger = LoggerFactory.getLogger(QueuedJobControl.class);
    
  /** Queue für die noch abzuarbeitenden Jobs. */
  private Map<String, JobProcess> queued = new ConcurrentHashMap<String, JobProcess>();
  
  /** Liste der gestarteten bzw. abgearbeiteten Jobs. */
  private Map<String, JobProcess> processed = new ConcurrentHashMap<String, JobProcess>();

  /**
   * C'tor
   */
  QueuedJobControl(String name, JobListenerSupport jobListenerSupport)
  {
      super(name, jobListenerSupport);
  }
  
  /**
   * {@inheritDoc}
   * 
   * @see JobGroup#listJobs()
   */
  public List<JobStatus> listJobs()
  {
    // Collected by UUID so that a job caught in both maps while moving from queued to processed
    // appears only once. The list order is not fixed.
    Map<String, JobStatus> jobList = new HashMap<String, JobStatus>();
    
    for (JobProcess jobProcess : this.queued.values())
    {
      jobList.put(jobProcess.getUuid(), jobProcess.getJobStatus());
    }

    for (JobProcess jobProcess : this.processed.values())
    {
      jobList.put(jobProcess.getUuid(), jobProcess.getJobStatus());
    }
    
    List<JobStatus> jobStatusList = new ArrayList<JobStatus>(jobList.values());

    return jobStatusList;
  }
  
  /**
   * {@inheritDoc}
   * 
   * @see JobGroup#clearJobs()
   */
  public void clearJobs()
  {
    // Only finished jobs are removed; queued and running jobs stay. Iterators over
    // ConcurrentHashMap views support remove and tolerate concurrent changes.
    for (Iterator<JobProcess> iter = this.processed.values().iterator(); iter.hasNext();)
    {
      if (iter.next().isFinished())
      {
        iter.remove();
      }
    }
  }

  /**
   * Erzeugt einen neuen Jobprozess für den übergebenen Worker, reiht ihn ein und startet ihn im
   * {@link ThreadPool}.
   */
  public String startJob(String action, final JobWorker<? extends Object> worker) throws JobException
  {
      // JobProcess aufbauen und als zu startenden Job der Jobliste hinzufügen.
      final JobProcess job = new JobProcess(action, worker);
      final String uuid = job.getUuid();

      logger.info(String.format("%s: Queued new job with action %s", this.getDisplayName(), action));
      
      // Queued before it is handed to the pool, so listJobs and getJob see the job as soon as
      // startJob returns.
      queued.put(uuid, job);

      // The pool decides how many jobs run at once; this class sets no limit of its own.
      ThreadPool.getInstance(ThreadPoolType.LONGRUNNING).execute(
          new Runnable()
          {
              @Override
              public void run()
              {
                  // Runs under the tenant captured when the worker was created, not under the pool
                  // thread's tenant.
                  TenantHolder.doWithTenant(worker.getTenant(), () -> {
                      if (getJobListenerSupport() != null)
                      {
                          // Notify listeners about the job start.
                          getJobListenerSupport().fireJobStarted(worker);
                      }
    
                      try
                      {
                          // The job is added to processed before it is removed from queued, so a
                          // lookup by uuid never misses it in between.
                          processed.put(uuid, job);
                          queued.remove(uuid);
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

      return uuid;
  }
  
  /**
   * Bricht den Job mit der angegebenen UUID ab, falls er gerade läuft.
   */
  public void killJob(String uuid)
  {
    JobProcess job = getJobProcessByUuid(uuid);
    
    // A queued job is not working yet. It is therefore not killed here and still starts later.
    if ((job != null) && job.isWorking())
    {
      job.kill();
    }
  }

  /**
   * 
   * @param uuid
   * @return der wartende oder gestartete Job bzw. null
   */
  private JobProcess getJobProcessByUuid(String uuid)
  {
    JobProcess job = queued.get(uuid);
    if (job != null)
    {
      return job;
    }
    
    return processed.get(uuid);
  }

  /**
   * 
   * @see JobGroup#getDisplayName()
   */
  public String getDisplayName()
  {
    StringBuilder sb = new StringBuilder();
    
    sb.append("[" + QueuedJobControl.class.getSimpleName() + " - " + this.getName() + "]");
      
    return sb.toString();
  }

  /**
   * {@inheritDoc}
   * 
   * @see JobGroup#getJob(String)
   */
  public JobWorker<? extends Object> getJob(String uuid)
  {
    JobProcess job = this.getJobProcessByUuid(uuid);
    
    if (job != null)
    {
        return job.getJobWorker();
    }
    else
    {
        return null;
    }
  }
}
