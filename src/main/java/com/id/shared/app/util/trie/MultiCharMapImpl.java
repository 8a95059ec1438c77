package com.id.shared.app.util.trie;

import java.io.Serializable;

/**
 * {@link MultiCharMap} mit {@link MultiCharMapIndex} als Index-Typ.
 *
 * @param <T> Klasse der Werte
 */
public class MultiCharMapImpl<T extends Serializable>  extends AbstractMultiCharMap<MultiCharMapIndex, T> implements MultiCharMap<MultiCharMapIndex, T> {

	/**
	 * Standard user constructor, uses {@link MultiCharMapIndex} as index type.
	 */
	public MultiCharMapImpl(Class<T> c) {
		// The index type is always MultiCharMapIndex; the class argument names only the value
		// type.
		super(c, MultiCharMapIndex.class);
	}
	
	/**
	 * Public Constructor
	 * 
	 * @param capacity initial capacity
	 */
	public MultiCharMapImpl(Class<T> c, int capacity) {
		super(c, MultiCharMapIndex.class, capacity);
	}
}
