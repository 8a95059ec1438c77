package com.id.shared.app.version;

/**
 * Told about each object a transaction inserted, deleted or modified, just before it commits.
 */
public interface ObjectChangedListener {

	/**
	 * @param changed an inserted, deleted or modified object
	 * @return true to be removed as listener (and told nothing more)
	 */
	public boolean objectChanged(Object changed);
}
