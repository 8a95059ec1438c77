/*
 * Multimap built on a HashMap: each key holds a LinkedList of values, created when the key first
 * gets a value. Both bulk putList overloads send every element through the single-value putList,
 * so the null rule applies to each element.
 */
package com.id.shared;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ListMap<K,V> extends HashMap<K, List<V>> {
	
	private boolean acceptNullValues = false;

	/**
	 * A null value is dropped and null returned unless acceptNullValues is set; duplicate values
	 * are kept.
	 */
	public List<V> putList(K key, V value){
		if ((value == null) && (!acceptNullValues))
			return null;
		List<V> list = get(key);
		if (list == null){
			list = new LinkedList<V>();
			put(key, list);
		}
		list.add(value);
		return list;
	}
	
	public void putList(K key, Collection<V> values){
		for (V value : values) {
			putList(key, value);
		}
	}
	
	public void putList(K key, V[] values){
		for (V value: values) {
			putList(key, value);
		}
	}

	public boolean isAcceptNullValues() {
		return acceptNullValues;
	}

	public void setAcceptNullValues(boolean acceptNullValues) {
		this.acceptNullValues = acceptNullValues;
	}
}
