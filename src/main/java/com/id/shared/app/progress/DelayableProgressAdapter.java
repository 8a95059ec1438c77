package com.id.shared.app.progress;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Limits delayedSetProgress to at most one call per delay window. The Swing Timer marks the window
 * as running and passes on a held progress value when the window ends.
 */
public abstract class DelayableProgressAdapter extends ProgressAdapter {
	private static final int DEFAULT_DELAY = 500;
	private final Timer progressUpdateTimer;
	/** States if a progress update arrived while the timer was running
	 * and was not passed to the delayedSetProgress implementation yet.
	 */
	private volatile boolean hasDelayedProgress = false;
	
	
	public DelayableProgressAdapter() {
		this(DEFAULT_DELAY);
	}
	public DelayableProgressAdapter(int delay) {
		super();
		// A negative delay falls back to 500 ms. 0 is kept as given.
		delay = (delay < 0)?DEFAULT_DELAY:delay;
		progressUpdateTimer = new Timer(delay, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(hasDelayedProgress) {
					hasDelayedProgress = false;
					delayedSetProgress(getProgress());
					((Timer) e.getSource()).start();
				}
			}
		});
		progressUpdateTimer.setRepeats(false);
	}
	/**
	 * Does the overriden progress update. This method is called delayed from super implementation to reduce
	 * graphical updates for a possibly too often progress-changing ({@link ProgressListener#setProgress(int)} method at the caller.
	 * @param progress
	 */
	protected abstract void delayedSetProgress(int progress);
	
	@Override
	public void setProgress(int progress){
		// super always gets every value, so getProgress and the ETA data stay current even when
		// the delegated call is held back.
		super.setProgress(progress);
		// Updates inside the window are only flagged. A held value is passed on when the timer
		// ends or by the next setMessage flush, whichever comes first.
		if(progressUpdateTimer.isRunning()) {
			hasDelayedProgress = true;
			return;
		} else { // timer not running, so pass the progress on right away
			delayedSetProgress(progress);
			hasDelayedProgress = false;
			progressUpdateTimer.start();
		}
		
	}
	
	/** Sets this message immediately (not delayed) */
	@Override
	public void setMessage(String message){
		this.setMessage(message, true);
	}
	
	protected void setMessage(String message, boolean flushQueuedProgressUpdate){
		if(flushQueuedProgressUpdate) {
			// Stopping the timer also ends the window, so the next setProgress is passed on at
			// once.
			progressUpdateTimer.stop();
			if(hasDelayedProgress) {
				delayedSetProgress(getProgress());
				hasDelayedProgress = false;
			}
		}
		super.setMessage(message);
	}
}
