/*
 * One-to-one mapping whose Function.apply simply forwards to map.
 */
package com.id.shared.visitors;

import java.util.function.Function;

public interface Mapper<S, T> extends Function<S, T> {

	public T map(S input);

	@Override
	public default T apply(S input) {
		return map(input);
	}
}
