/*
 * Ordering that also gives the supremum and infimum of two values.
 */
package com.id.shared.visitors;

import java.util.Comparator;

public interface Lattice<T> extends Comparator<T> {
	
	public T supremum(T left, T right);
	
	public T infimum(T left, T right);

}
