package com.id.shared.app.progress;

/**
 * Receives the range, the current value and the message of a running piece of work.
 */
public interface ProgressListener {
	public void setProgressMin(int min);

	public void setProgressMax(int max);

	public void setProgress(int progressValue);

	public void setMessage(String localizableMessage);
}
