/*
 * Minimal contract for storing and fetching values by key.
 */
package com.id.shared.app.cache;

public interface CacheWrapper<K, V>
{
	public void put(K key, V value);

	public V get(K key);
}
