package com.id.shared.gui.misc;

/**
 * Progress over several nested levels, level 0 being the outermost.
 */
public interface ProgressListener {
	/**
	 * Begins a run with the given number of levels, named by names.
	 */
	public void start(int levels, String[] names);

	/**
	 * Restarts a level at 0 with a new maximum and message.
	 */
	public void reset(int level, int max, String message);

	public void update(int level, int value, String message);

	public void done();
}
