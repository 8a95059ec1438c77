/*
 * Adds items to a collection that is either passed in or built by a factory on first use.
 */
package com.id.shared.visitors;

import java.util.Collection;

public class CollectionCollector<T, C extends Collection<T>> implements Collector<T> {
	
	protected C collection;
	protected Factory<C> factory;
	
	protected CollectionCollector() {}
	
	public CollectionCollector(C collection) {
		this.collection = collection;
	}
	
	public CollectionCollector(Factory<C> factory) {
		this.factory = factory;
	}

	@Override
	public boolean add(T item) {
		// With no collection and no factory, or with a factory that returns null, the item is
		// rejected and false is returned.
		if (collection == null) {
			if (factory == null) {
				return false;
			}
			collection = factory.create();
			if (collection == null) {
				return false;
			}
		}
		return collection.add(item);
	}
	
	@Override
	public boolean done() {
		// Done only when neither a collection nor a factory is set, so such a collector refuses
		// every item.
		return collection == null && factory == null;
	}
	
	@Override
	public int size() {
		return collection == null? 0 : collection.size();
	}

	public C getCollection() {
		return collection;
	}
	
	protected void setCollection(C collection) {
		this.collection = collection;
	}
	
}
