package com.id.shared.app.progress;

/**
 * Interface of one components view for the progress of the work...
 * 
 */
public interface ProgressView {

	/**
	 * Listeners handed out here are given back through releaseProgressListener.
	 */
	public ProgressListener newProgressListener(String title,Progressor prog);
	
	public boolean releaseProgressListener(ProgressListener pl);
	
	public void clearInactiveTasks();
	
}
