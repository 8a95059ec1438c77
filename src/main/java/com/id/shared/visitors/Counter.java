/*
 * Counts every item added, accepts all of them, and reports the count as size.
 */
package com.id.shared.visitors;

public class Counter<T> implements Collector<T> {
	
	private int counter = 0;

	@Override
	public boolean add(T item) {
		counter++;
		return true;
	}
	
	@Override
	public int size() {
		return counter;
	}
}
