/*
 * Import progress callbacks: start with the total, step for each item, then stop.
 */
package com.id.shared.app.db_import;

public interface AbstractImportListener {
	


	public abstract void start(int max);

	public abstract void step();

	public abstract void stop();

}
