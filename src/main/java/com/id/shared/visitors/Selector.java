/*
 * Predicate spelled as accept, with test forwarding to it; alwaysTrue and alwaysFalse fit as
 * Selector method references.
 */
package com.id.shared.visitors;

import java.util.function.Predicate;

public interface Selector<T> extends Predicate<T> {
	
	public static <T> boolean alwaysTrue(T item) {
		return true;
	}
	
	public static <T> boolean alwaysFalse(T item) {
		return false;
	}

	public boolean accept(T item);

	@Override
	public default boolean test(T item) {
		return accept(item);
	}

}
