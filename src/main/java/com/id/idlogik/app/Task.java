/*
 * Carries one service request from start to end. The host fills the parameters and the service
 * reads them, then appends result items and parameter errors, which the host reads back together
 * with the status. The lists and the Properties are final and handed out directly, so callers
 * change them in place instead of replacing them. The aborted flag, interruption handler and
 * progress listener are stored as given and stay false or null until set.
 */
package com.id.idlogik.app;

import com.id.shared.app.interruption.InterruptionHandler;
import com.id.shared.app.progress.ProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * One request to a service: its parameters in, its result items and parameter errors out, and the
 * status the call ended with.
 */
public class Task {

	private final String serviceName;
	private final Properties parameter = new Properties();
	/**
	 * Errors are kept in the order added, and hasErrors turns true with the first one.
	 */
	private final List<ParameterErrorDescriptor> errors = new ArrayList<ParameterErrorDescriptor>();
	private final List<ResultItem> resultItems = new ArrayList<ResultItem>();
	/**
	 * Starts at 0, which the Service contract reads as success, until setStatus changes it.
	 */
	private int status;
	private boolean aborted;
	private InterruptionHandler interruptionHandler;
	private ProgressListener progressListener;

	public Task(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public Properties getParameter() {
		return parameter;
	}

	public void addParameterError(ParameterErrorDescriptor error) {
		errors.add(error);
	}

	public List<ParameterErrorDescriptor> getErrors() {
		return errors;
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public void addResultItem(ResultItem item) {
		resultItems.add(item);
	}

	public List<ResultItem> getResultItems() {
		return resultItems;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isAborted() {
		return aborted;
	}

	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}

	public InterruptionHandler getInterruptionHandler() {
		return interruptionHandler;
	}

	public void setInterruptionHandler(InterruptionHandler interruptionHandler) {
		this.interruptionHandler = interruptionHandler;
	}

	public ProgressListener getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
}
