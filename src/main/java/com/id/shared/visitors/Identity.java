/*
 * Mapper that returns each input unchanged, as the same reference.
 */
package com.id.shared.visitors;

public class Identity<T> implements Mapper<T, T> {

	@Override
	public T map(T input) {
		return input;
	}

}
