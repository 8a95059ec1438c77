package com.id.shared.builders;

/**
 * represents the type T builder
 */
public interface Builder<T> {
	/**
	 * builds the instance of the type T
	 */
	T build();
}
