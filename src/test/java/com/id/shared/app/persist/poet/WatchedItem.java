/*
 * A persistent test class whose only watched field, owner, is assigned once in the constructor and
 * again through setOwner, with a flag that the watch code can set and clear.
 */
package com.id.shared.app.persist.poet;

import com.id.shared.app.persist.WatchedModifiable;
import com.id.shared.log.Watch;

/**
 * A caller's persistent class whose owner is watched.
 */
public class WatchedItem implements WatchedModifiable {

	@Watch
	private String owner;
	private boolean watchedModified;

	public WatchedItem() {
		owner = "nobody";
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	@Override
	public boolean isWatchedModified() {
		return watchedModified;
	}

	@Override
	public void setWatchedModified(boolean modified) {
		watchedModified = modified;
	}
}
