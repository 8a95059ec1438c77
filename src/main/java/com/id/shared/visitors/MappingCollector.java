/*
 * Converts each incoming item with the mapper and hands the result to a wrapped collector, which
 * also answers done and size.
 */
package com.id.shared.visitors;

public class MappingCollector<S, T> implements Collector<S> {

	private Mapper<S, T> mapper;
	private Collector<T> collector;

	public MappingCollector(Mapper<S, T> mapper, Collector<T> collector) {
		this.mapper = mapper;
		this.collector = collector;
	}

	@Override
	public boolean add(S item) {
		// Maps every item, even when the inner collector then rejects it.
		return collector.add(mapper.map(item));
	}

	@Override
	public boolean done() {
		return collector.done();
	}

	@Override
	public int size() {
		return collector.size();
	}
	
	public Collector<T> getCollector() {
		return collector;
	}
}
