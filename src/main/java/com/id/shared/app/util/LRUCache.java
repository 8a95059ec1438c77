package com.id.shared.app.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds at most maxSize entries and drops the least recently used one when a new
 * entry exceeds that. With a supplier, get loads a missing key through it and keeps a non-null
 * result. All methods are synchronized; the supplier runs under the same lock, so it may call
 * get itself.
 */
public class LRUCache<K, V> {

	private final CacheMissedRequestSupplier<K, V> supplier;
	private final Map<K, V> map;

	public LRUCache(int maxSize) {
		this(maxSize, null);
	}

	public LRUCache(final int maxSize, CacheMissedRequestSupplier<K, V> supplier) {
		this.supplier = supplier;
		this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
	}

	public synchronized V get(K key) {
		V value = map.get(key);
		if (value == null && supplier != null) {
			value = supplier.getMissed(key);
			if (value != null) {
				map.put(key, value);
			}
		}
		return value;
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}

	public synchronized V remove(K key) {
		return map.remove(key);
	}
}
