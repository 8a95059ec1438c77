package com.id.job;

/**
 * Basisklasse für Jobgruppen mit Name und optionalem {@link JobListenerSupport}.
 */
public abstract class AbstractJobGroup implements JobGroup
{
  private String name;
  private JobListenerSupport jobListenerSupport = null;
  
  protected AbstractJobGroup(String name, JobListenerSupport jobListenerSupport)
  {
    this.name = name;
    this.jobListenerSupport = jobListenerSupport;
  }

  /**
   * {@inheritDoc}
   * 
   * @see JobGroup#getName()
   */
  public String getName()
  {
    return this.name;
  }
  
  /**
   * May be null; the job groups then start jobs without notifying any listener.
   */
  protected JobListenerSupport getJobListenerSupport()
  {
    return this.jobListenerSupport;
  }
}
