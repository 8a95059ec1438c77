/*
 * Wraps a selector and keeps its verdicts in a size-bounded LRU cache, so repeated items skip the
 * inner test.
 */
package com.id.shared.visitors;

import com.id.shared.app.util.LRUCache;

public class CachingSelector<T> implements Selector<T> {
	
	private final Selector<T> selector;
	private final LRUCache<T, Boolean> cache;
	
	public CachingSelector(Selector<T> selector, int size) {
		this.selector = selector;
		this.cache = new LRUCache<>(size);
	}

	@Override
	public boolean accept(T item) {
		Boolean result = cache.get(item);
		// A null lookup means not cached; the verdict is stored before it is returned.
		if (result == null) {
			boolean accept = selector.accept(item);
			cache.put(item, accept);
			return accept;
		}
		return result.booleanValue();
	}

}
