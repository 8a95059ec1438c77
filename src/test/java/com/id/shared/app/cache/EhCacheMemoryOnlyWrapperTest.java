/*
 * Checks that EhCacheMemoryOnlyWrapper passes puts and gets through to a cache the test registers
 * itself, with room for two entries and LRU eviction. The manager is shut down in finally, so its
 * resources are released even when an assertion fails.
 */
package com.id.shared.app.cache;

import static org.junit.jupiter.api.Assertions.*;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.junit.jupiter.api.Test;

class EhCacheMemoryOnlyWrapperTest
{
	@Test
	void evictsTheLeastRecentlyUsedBeyondTheHeapLimit()
	{
		CacheManager manager = new CacheManager(new Configuration().name("wrapperTest").updateCheck(false));
		try {
			manager.addCache(new Cache(new CacheConfiguration("drugs", 2).memoryStoreEvictionPolicy(MemoryStoreEvictionPolicy.LRU)));
			CacheWrapper<String, Integer> cache = new EhCacheMemoryOnlyWrapper<>("drugs", manager);
			cache.put("a", 1);
			cache.put("b", 2);
			// Reading "a" here makes "b" the least recently used entry, so putting "c" as the
			// third entry evicts "b" and keeps "a".
			assertEquals(1, cache.get("a"));
			cache.put("c", 3);
			assertNull(cache.get("b"));
			assertEquals(1, cache.get("a"));
			assertEquals(3, cache.get("c"));
		} finally {
			manager.shutdown();
		}
	}
}
