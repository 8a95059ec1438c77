/*
 * Job lifecycle states in ascending order; JobWorker only moves forward through them, and
 * isStarted relies on this order.
 */
package com.id.job;

/**
 * Jobstatus
 */
public enum JobState
{
  CREATED("CREATED"), 
  WORKING("WORKING"),
  STOPPED("STOPPED"),
  FINISHED("FINISHED");
  
  private String name;

  /**
   * C'tor
   */
  private JobState(String name)
  {
    this.name = name;
  }

  /**
   * {@inheritDoc}
   * 
   * @see Object#toString()
   */
  @Override
  public String toString()
  {
    return name;
  }
}
