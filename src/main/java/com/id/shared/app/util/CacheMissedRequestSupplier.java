package com.id.shared.app.util;

/**
 * Gives an {@link LRUCache} the value for a key it does not hold yet.
 */
public interface CacheMissedRequestSupplier<K, V> {

	/**
	 * @return the value for key, or null when there is none
	 */
	V getMissed(K key);
}
