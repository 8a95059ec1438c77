package com.id.shared.app;

import com.id.shared.app.persist.Item;
import com.poet.odmg.Extent;

/**
 * A caller's ClassManager for the tests: it manages the Items of the database it opens.
 */
public class ItemManager extends ClassManager {

	public ItemManager(String dbName) {
		super(dbName, true);
	}

	@Override
	protected Extent getExtent(int index) {
		return new Extent(getDatabase(), Item.class);
	}

	@Override
	protected Extent[] getAllExtents() {
		return new Extent[] { getExtent() };
	}
}
