/*
 * Checks that a full Cache of 20 drops its never-read entries before adding a new one, and that an
 * unlimited cache keeps all 1500 entries.
 */
package com.id.shared.app;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CacheTest
{
	@Test
	void fullCacheDropsATenthOfItsLeastAccessedEntries()
	{
		Cache cache = new Cache(20);
		for (int i = 0; i < 20; i++) {
			cache.put("k" + i, i);
		}
		for (int i = 0; i < 20; i++) {
			if (i != 3 && i != 7) {
				assertEquals(i, cache.get("k" + i));
			}
		}
		// A tenth of 20 is 2, so the unread k3 and k7 go: 18 are left, plus the new entry, makes
		// 19.
		cache.put("neu", -1);
		assertEquals(19, cache.size());
		assertFalse(cache.containsKey("k3"));
		assertFalse(cache.containsKey("k7"));
		assertEquals(-1, cache.get("neu"));

		// without limit nothing is dropped
		Cache unlimited = new Cache(true);
		for (int i = 0; i < 1500; i++) {
			unlimited.put(i, null);
		}
		assertEquals(1500, unlimited.size());
	}
}
