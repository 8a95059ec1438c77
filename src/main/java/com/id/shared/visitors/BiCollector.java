/*
 * Pair-consuming collector where accept forwards each pair to add, and done and size report
 * progress.
 */
package com.id.shared.visitors;

import java.util.function.BiConsumer;

public interface BiCollector<S, T> extends BiConsumer<S, T> {

	public void add(S profile, T distance);

	public boolean done();

	public int size();

	@Override
	public default void accept(S t, T u) {
		add(t, u);
	}
}
