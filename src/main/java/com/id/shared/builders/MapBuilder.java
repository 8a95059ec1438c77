package com.id.shared.builders;

import java.util.Collections;
import java.util.Map;

/**
 * Fills a given map entry by entry, e.g. new MapBuilder<>(new HashMap<>()).mapTo(a, b).build().
 */
public class MapBuilder<K, V> implements Builder<Map<K, V>> {

	private final Map<K, V> map;

	public MapBuilder(Map<K, V> map) {
		this.map = map;
	}

	public MapBuilder<K, V> mapTo(K key, V value) {
		map.put(key, value);
		return this;
	}

	@Override
	public Map<K, V> build() {
		return map;
	}

	/**
	 * A read-only view of the map, typed as the caller's map variable.
	 */
	@SuppressWarnings("unchecked")
	public <K2 extends K, V2 extends V> Map<K2, V2> unmodifiableMap() {
		return (Map<K2, V2>) Collections.unmodifiableMap(map);
	}
}
