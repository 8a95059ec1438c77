package com.id.threads;

/**
 * The kinds of work {@link ThreadPool} runs, each in a pool of its own.
 */
public enum ThreadPoolType
{
	/** Background jobs that may run for minutes or hours (job groups). */
	LONGRUNNING
}
