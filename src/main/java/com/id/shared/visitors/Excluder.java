/*
 * Accepts an item only when the exclusion collection does not contain it, using that collection's
 * contains check.
 */
package com.id.shared.visitors;

import java.util.Collection;

public class Excluder<T> implements Selector<T> {
	
	private Collection<T> exclusions;
	
	public Excluder(Collection<T> exclusions) {
		this.exclusions = exclusions;
	}

	@Override
	public boolean accept(T item) {
		return !exclusions.contains(item);
	}

}
