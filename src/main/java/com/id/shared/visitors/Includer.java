/*
 * Accepts an item only when the inclusion collection contains it, using that collection's contains
 * check.
 */
package com.id.shared.visitors;

import java.util.Collection;

public class Includer<T> implements Selector<T> {
	
	private Collection<T> inclusions;
	
	public Includer(Collection<T> inclusions) {
		this.inclusions = inclusions;
	}

	@Override
	public boolean accept(T item) {
		return inclusions.contains(item);
	}

}
