/*
 * Stores and fetches values in an Ehcache cache that is looked up by name from the CacheManager on
 * every call. A cache with that name must therefore be registered before put or get is called.
 */
package com.id.shared.app.cache;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public class EhCacheMemoryOnlyWrapper<K, V> implements CacheWrapper<K, V>
{
	private final String cacheName;
	private final CacheManager cacheManager;

	public EhCacheMemoryOnlyWrapper(final String cacheName,
		final CacheManager cacheManager)
	{
		this.cacheName = cacheName;
		this.cacheManager = cacheManager;
	}

	public void put(K key, V value)
	{
		this.getCache().put(new Element(key, value));
	}

	@SuppressWarnings("unchecked")
	public V get(K key)
	{
		Element element = this.getCache().get(key);
		if (element != null)
		{
			return (V) element.getObjectValue();
		}
		// A missing key returns null, which cannot be told apart from a stored null value.
		return null;
	}

	public Ehcache getCache()
	{
		return this.cacheManager.getEhcache(this.cacheName);
	}
}
