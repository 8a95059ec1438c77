package com.id.shared.app.progress;

/**
 * Singleton giving access to the currently registered {@link ProgressView}.
 * Progress listeners are created and released through the registered view;
 * without a view nothing is done.
 */
public class ProgressManager {
	/**
	 * Created lazily on the first getInstance. The constructor also assigns current itself.
	 */
	private static ProgressManager current = null;
	
	private ProgressView view; 
	
	private ProgressManager(){
		current = this;
		this.view = null;
	}
	
	public static ProgressManager getInstance(){
		if(current == null) {
			current = new ProgressManager();
		}
		return current;
	}

	/** Getter-method for the current registered Progress-View*/
	public ProgressView getProgressView() {
		return this.view;
	}

	/**
	 * Setter-Method for the current ProgressView of this process.
	 * A possibly already registered progressView is overwritten.
	 * @param view
	 */
	public void setProgressView(ProgressView view){
		this.view = view;
	}
	
	/**
	 * Without a registered view this returns null, so callers must handle a missing listener.
	 */
	public ProgressListener newProgressListener(String key, Progressor progressor){
		if(this.view != null){
			return this.view.newProgressListener(key, progressor);
		}
		return null;
	}

	/**
	 * Without a view nothing is released and false is returned.
	 */
	public boolean releaseProgressListener(ProgressListener pl){
		if(this.view != null)
			return this.view.releaseProgressListener(pl);
		return false;
	}

	public void clearInactiveTasks(){
		if(this.view != null)
			this.view.clearInactiveTasks();
	}
	
	
}
