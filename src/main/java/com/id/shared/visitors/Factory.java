/*
 * Produces a value of its type whenever create is called.
 */
package com.id.shared.visitors;

public interface Factory<T> {
	
	public T create();

}
