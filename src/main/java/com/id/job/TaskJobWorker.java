/*
 * Runs a Service call for a Task as a background job and reports its progress and result. The
 * constructor copies the given task into a fresh Task, so the caller's object is not the one being
 * run. construct() first connects the task's progress listener to the worker's own listeners. It
 * then calls the subclass's call() and stores the returned status on the task. In every case it
 * returns the task, after checking whether the run was aborted or interrupted; abort() interrupts
 * the task before the base class abort runs.
 */
package com.id.job;

import com.id.idlogik.app.Service;
import com.id.idlogik.app.Task;
import com.id.shared.app.progress.ProgressListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TaskJobWorker extends JobWorker<Task> {
	protected final static Logger logger = LoggerFactory.getLogger(TaskJobWorker.class);
	protected Task task;
	protected Service service;

	public TaskJobWorker(Service service, Task task) {
		super();
		// Only the service name and the parameter entries are copied; other state of the passed
		// task, such as its progress listener or interruption handler, is not carried over.
		this.task = new Task(task.getServiceName());
		this.task.getParameter().putAll(task.getParameter());
		this.service = service;
	}

	public Service getService() {
		return this.service;
	}

	public Task getTask() {
		return this.task;
	}

	@Override
	protected Task construct() {
		// Forwards every progress event from the task to this worker's listeners, so call() only
		// needs to talk to the task.
		task.setProgressListener(new ProgressListener() {
			private int min;
			private int max;

			public void setProgressMin(int min) {
				this.min = min;
				setProgressListenersMin(min);
			}

			public void setProgressMax(int max) {
				this.max = max;
				setProgressListenersMax(max);
			}

			public void setProgress(int progress) {
				updateProgressListener(progress);
			}

			public void setMessage(String newline) {
				updateProgressListener(newline);
			}
		});

		// The status messages run in the order initialising, working, then ready or error, and
		// possibly aborting after that.
		updateProgressListener("initialising");
		try {
			updateProgressListener("working");
			task.setStatus(call(service, task));
			updateProgressListener("ready");
		} catch (Exception e) {
			updateProgressListener("error");
			logger.error("Service '{}' errored.", task.getServiceName(), e);
		} finally {
			// An interruption through the task's handler is only mapped to the worker's aborted
			// flag here, after call() has returned.
			if (task.isAborted()) {
				updateProgressListener("aborting");
			} else if (task.getInterruptionHandler() != null && task.getInterruptionHandler().isInterrupted()) {
				updateProgressListener("aborting");
				setAborted(true);
			}
		}

		return task;
	}

	/**
	 * Performs the actual service work; the returned int becomes the task's status.
	 */
	public abstract int call(Service service, Task task);

	@Override
	protected void finished() {

	}

	@Override
	public void abort() {
		// Without an interruption handler nothing reaches the running call, and only the base
		// class abort runs.
		if (task != null && task.getInterruptionHandler() != null) {
			logger.info(String.format("Aborting forked background job '%s' ...", service != null ? service.getClass().getName() : ""));
			task.getInterruptionHandler().interrupt();
		}
		super.abort();
	}
}
