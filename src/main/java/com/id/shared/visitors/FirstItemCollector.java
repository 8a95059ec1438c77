/*
 * Keeps the first non-null item and rejects later ones.
 */
package com.id.shared.visitors;

public class FirstItemCollector<T> implements Collector<T> {
	
	private T item = null;

	@Override
	public boolean add(T item) {
		// Adding null keeps it not done, so a later item still fills it.
		if (!done()) {
			this.item = item;
			return true;
		}
		return false;
	}

	@Override
	public boolean done() {
		return item != null;
	}
	
	@Override
	public int size() {
		return done()? 1 : 0;
	}
	
	public T getItem() {
		return item;
	}
	
}
