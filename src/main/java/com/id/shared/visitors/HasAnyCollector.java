/*
 * Records only whether any item has been added; after the first add it is done with size one.
 */
package com.id.shared.visitors;

public class HasAnyCollector<T> implements Collector<T> {
	
	boolean done = false;

	@Override
	public boolean add(T item) {
		done = true;
		return true;
	}

	@Override
	public boolean done() {
		return done;
	}
	
	@Override
	public int size() {
		return done ? 1 : 0;
	}
}
