package com.id.shared.builders;

/**
 * represents the type T builder, using the K parent builder in case of nested instances of T
 */
public interface NestedBuilder<T, K extends Builder> extends Builder<T> {
	/**
	 * finalizes the building of the T instance in K parent builder
	 */
	K done();
}
