package com.id.job;

import java.util.List;

/**
 * Eine Gruppe von Jobs, die gemeinsam verwaltet werden.
 */
public interface JobGroup
{
  /**
   * 
   * @return Liste aller Jobs
   */
  public List<JobStatus> listJobs();
  
  /**
   * Löscht alle abgearbeiteten Jobs aus der Jobliste.
   */
  public void clearJobs();

  /**
   * Startet einen neuen Job.
   * 
   * @param action
   * @param jobWorker
   * @return UUID des Jobs
   * @throws JobException
   */
  public String startJob(String action, JobWorker<? extends Object> jobWorker) throws JobException;

  /**
   * 
   * @param jobUuid
   */
  public void killJob(String jobUuid);
  
  /**
   * The name also serves as the lookup key in JobGroupManager. getDisplayName is the form used in
   * log messages.
   */
  public String getName();
  
  public String getDisplayName();
  
  /**
   * 
   * @param uuid
   * @return der zugehörige JobWorker bzw. null
   */
  public JobWorker<? extends Object> getJob(String uuid);
}
