/*
 * Keeps a float score per key, each in a FloatAccumulator that can be changed in place. Each
 * update method stores its argument as the first value when the key is absent, and otherwise
 * delegates to the accumulator's operation of the same kind. Entries can be listed with the
 * highest score first.
 */
package com.id.shared;

import com.id.shared.app.util.FloatAccumulator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FloatFrequencyMap<K> extends HashMap<K, FloatAccumulator> {
	private static final long serialVersionUID = 3341978926107690964L;

	public FloatFrequencyMap() {
	}
	
	/**
	 * Adds 1 and returns the new score.
	 */
	public float inc (K key) {
		return increment(key, 1f);
	}


	public float increment (K key, float inc) {
		FloatAccumulator old = get(key);
		if (old == null) {
			put(key, new FloatAccumulator(inc));
			return inc;
		} else {
			return old.incrementAndGet(inc);
		}
	}

	/**
	 * For an absent key the argument becomes the stored value, whatever its size.
	 */
	public float max (K key, float inc) {
		FloatAccumulator old = get(key);
		if (old == null) {
			put(key, new FloatAccumulator(inc));
			return inc;
		} else {
			return old.max(inc);
		}
	}
	
	public float min (K key, float inc) {
		FloatAccumulator old = get(key);
		if (old == null) {
			put(key, new FloatAccumulator(inc));
			return inc;
		} else {
			return old.min(inc);
		}
	}
	
	public float or (K key, float inc) {
		FloatAccumulator old = get(key);
		if (old == null) {
			put(key, new FloatAccumulator(inc));
			return inc;
		} else {
			return old.or(inc);
		}
	}
	
	public float setFrequency (K key, float value) {
		FloatAccumulator old = get(key);
		if (old == null) {
			put(key, new FloatAccumulator(value));
			return value;
		} else {
			old.setValue(value);
			return value;
		}
	}


	/**
	 * A missing key reads as 0, and the key is not added.
	 */
	public float getFrequency (K key) {
		FloatAccumulator old = get(key);
		return old == null ? 0 : old.getValue();
	}


	@SuppressWarnings("unchecked")
	public List<Entry<K, FloatAccumulator>> getEntriesByDescendingFrequency() {
		List<Entry<K, FloatAccumulator>> list = new ArrayList<Entry<K, FloatAccumulator>>(entrySet());

		Collections.sort(list, createDescendingFrequencyComparator());

		return list;
	}

	public Comparator<Entry<K, FloatAccumulator>> createDescendingFrequencyComparator () {
		return new Comparator<Entry<K, FloatAccumulator>>() {
			public int compare (Entry<K, FloatAccumulator> o1, Entry<K, FloatAccumulator> o2) {
				// The arguments are swapped for a descending sort, for example scores a=2, b=5,
				// c=2 sort as b, a, c. Equal scores fall back to the keys' natural order when both
				// keys are Comparable, and otherwise count as equal.
				int result = Float.compare(o2.getValue().floatValue(), o1.getValue().floatValue());
				if (result == 0) {
					Object key1 = o1.getKey();
					Object key2 = o2.getKey();
					if (key1 instanceof Comparable && key2 instanceof Comparable) {
						return ((Comparable) key1).compareTo(key2);
					} else {
						return 0;
					}
				} else {
					return result;
				}
			}
		};
	}
}
