/*
 * Base for a builder used inside a parent builder: done() builds the value, passes it to the
 * callback when one is set, and returns the parent so chained calls continue there.
 */
package com.id.shared.builders;

import java.util.function.Consumer;

public abstract class AbstractNestedBuilder<T, K extends Builder> implements NestedBuilder<T, K> {
	private final K parentBuilder;
	private final Consumer<T> consumerOnDone;

	public AbstractNestedBuilder(K parentBuilder, Consumer<T> consumerOnDone) {
		this.parentBuilder = parentBuilder;
		this.consumerOnDone = consumerOnDone;
	}

	protected K getParentBuilder() {
		return parentBuilder;
	}

	@Override
	public K done() {
		if(consumerOnDone != null)
			consumerOnDone.accept(build());

		return parentBuilder;
	}
}
