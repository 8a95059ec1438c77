/*
 * Filters items with a predicate before passing them to a wrapped collector, and reports that
 * collector's done and size.
 */
package com.id.shared.visitors;

import java.util.function.Predicate;

public class SelectiveCollector<T> implements Collector<T> {

	private Predicate<T> selector;
	private Collector<T> collector;

	public Collector<T> getCollector() {
		return collector;
	}
	
	public SelectiveCollector(Predicate<T> selector, Collector<T> collector) {
		this.selector = selector;
		this.collector = collector;
	}

	@Override
	public boolean add(T item) {
		// Items that fail the predicate return false, the same result as a rejection by the inner
		// collector.
		if (selector.test(item)) {
			return collector.add(item);
		}
		return false;
	}

	@Override
	public boolean done() {
		return collector.done();
	}
	
	@Override
	public int size() {
		return collector.size();
	}
}
