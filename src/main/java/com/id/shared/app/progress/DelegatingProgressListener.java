package com.id.shared.app.progress;

/** 
 * Forwards all progress calls to an exchangeable delegate.<br>
 * If <code>null</code> is passed as delegate, a listener doing nothing is used,
 * so no null-Checks are needed when processing ProgressListener-Methods.<br>
 * When a new delegate is set, it gets the last known min, max and message.
 */
public class DelegatingProgressListener implements ProgressListener {
	private ProgressListener delegate = null;
	/**
	 * These defaults are replayed to a new delegate until the first setter call changes them.
	 */
	private int min = 0, max = 100;
	private String message = "initialising";
	
	public DelegatingProgressListener(ProgressListener delegate){
		setProgressListener(delegate);
	}

	public void setProgressListener(ProgressListener delegate) {
		// Only a real delegate gets the stored min, max and message. The no-op listener still
		// leaves them stored for a later delegate.
		if(delegate != null) {
			this.delegate = delegate;
			delegate.setProgressMin(min);
			delegate.setProgressMax(max);
			delegate.setMessage(message);
		} else {
			this.delegate = new ProgressListener() {
				
				@Override
				public void setProgress(int progressValue) {}
				
				@Override
				public void setProgressMin(int min) {}
				
				@Override
				public void setProgressMax(int max) {}
				
				@Override
				public void setMessage(String localizableMessage) {}
			};
		}
	}

	@Override
	public void setProgress(int progressValue) {
		// The progress value is not stored, so a newly set delegate does not get the current
		// progress.
		delegate.setProgress(progressValue);
	}

	@Override
	public void setProgressMax(int max) {
		delegate.setProgressMax(max);
		this.max = max;
	}

	@Override
	public void setProgressMin(int min) {
		delegate.setProgressMin(min);
		this.min = min;
	}

	@Override
	public void setMessage(String localizableMessage) {
		delegate.setMessage(localizableMessage);
		this.message = localizableMessage;
	}
	
}
