/*
 * Folds one input into an accumulator, returning the updated accumulator.
 */
package com.id.shared.visitors;

public interface Aggregator<S, T> {

	public T aggregate(S input, T accumulator);

}
