/*
 * Item sink that by default is never done and has size zero, with accept forwarding to add and
 * dropping its result.
 */
package com.id.shared.visitors;

import java.util.function.Consumer;

@FunctionalInterface
public interface Collector<T> extends Consumer<T> {

	public boolean add(T item);
	
	public default boolean done() {
		return false;
	}
	
	public default int size() {
		return 0;
	}

	@Override
	public default void accept(T t) {
		add(t);
	}
	
}
