package com.id.shared.app.progress;

/**
 * A consumer gets feedback about the progress of a specific execution.
 * It's up to the consumer to use this data for visualization, logging
 * or other purposes.
 */
public interface ProgressConsumer {

	/** Signals that the execution is ready. */
	public void ready();
	
	/** Signals that an error has occured.
	 * @param errMsg the error message
	 */
	public void error(String errMsg);
	
	/** 
	 * Sets the current progress together with a progress message.
	 */
	public void setProgress(String progressMessage, int currentProgress);
	
	/** 
	 * Sets the current message, e.g. to show the actual working step.
	 */
	public void setMessage(String messageCode, String progressMessage);

}
