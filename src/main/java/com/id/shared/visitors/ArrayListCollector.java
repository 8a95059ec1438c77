/*
 * Collects items into an ArrayList that the parent creates lazily, on the first add.
 */
package com.id.shared.visitors;

import java.util.ArrayList;

public class ArrayListCollector<T> extends CollectionCollector<T, ArrayList<T>> {

	public ArrayListCollector() {
		super(new Factory<ArrayList<T>>() {
			@Override
			public ArrayList<T> create() {
				return new ArrayList<>();
			}
		});
	}
}
