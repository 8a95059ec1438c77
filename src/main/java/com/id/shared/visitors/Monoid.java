/*
 * Value type with a zero element and a binary plus operation.
 */
package com.id.shared.visitors;

public interface Monoid<T> {
	
	public T zero();
	
	public T plus(T left, T right);

}
