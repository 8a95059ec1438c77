/*
 * A CollectionMap whose values are LinkedHashSets, so repeated values under a key are ignored and
 * both keys and values keep insertion order.
 */
package com.id.shared;

import java.util.LinkedHashSet;
import java.util.Set;

public class LinkedSetMap<K,V> extends CollectionMap<K,V,Set<V>> {

	@Override
	protected Set<V> createCollection() {
		return new LinkedHashSet<V>();
	}
	
}
