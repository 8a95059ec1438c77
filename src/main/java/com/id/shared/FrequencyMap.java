/*
 * Counts int frequencies per key in IntCounter objects that can be changed in place, with the most
 * frequent keys listed first on request. Unless allowNegatives is set, a count never stays below
 * zero: negative results are clamped to 0, and a key that was never counted is not created by a
 * non-positive change.
 */
package com.id.shared;

import com.id.shared.app.util.IntCounter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FrequencyMap<K> extends HashMap<K, IntCounter> {
	private static final long serialVersionUID = 3341978926107690964L;

	private final boolean allowNegatives;
	
	public FrequencyMap() {
		this(false);
	}
	
	public FrequencyMap(boolean allowNegatives) {
		this.allowNegatives = allowNegatives;
	}

	public int inc (K key) {
		return increment(key, 1);
	}
	
	public int dec (K key) {
		return increment(key, -1);
	}


	/**
	 * Example with allowNegatives false: an absent key with inc -1 returns 0 and nothing is
	 * stored. A key at 1 with inc -3 sums to -2, which is reset to 0 and 0 is returned.
	 */
	public int increment (K key, int inc) {
		IntCounter old = get(key);
		if (old == null) {
			if (allowNegatives || inc > 0) {
				put(key, new IntCounter(inc));
				return inc;
			} else {
				return 0;
			}
		} else {
			int sum =  old.incrementAndGet(inc);
			if (!allowNegatives && sum < 0) {
				old.setValue(0);
				return 0;
			} else {
				return sum;
			}
		}
	}


	public int max (K key, int inc) {
		IntCounter old = get(key);
		if (old == null) {
			// An absent key is stored only for a positive inc, even when allowNegatives is true.
			if (inc > 0) {
				put(key, new IntCounter(inc));
				return inc;
			} else {
				return 0;
			}
		} else {
			return old.max(inc);
		}
	}
	
	/**
	 * A negative value becomes 0 unless negatives are allowed, and the clamped value is returned.
	 */
	public int setFrequency (K key, int value) {
		if (value < 0 && !allowNegatives)
			value = 0;
		IntCounter old = get(key);
		if (old == null) {
			put(key, new IntCounter(value));
			return value;
		} else {
			old.setValue(value);
			return value;
		}
	}


	public int getFrequency (K key) {
		IntCounter old = get(key);
		return old == null ? 0 : old.getValue();
	}


	public List<Entry<K, IntCounter>> getEntriesByDescendingFrequency() {
		List<Entry<K, IntCounter>> list = new ArrayList<Entry<K, IntCounter>>(entrySet());

		Collections.sort(list, createDescendingFrequencyComparator());

		return list;
	}

	public Comparator<Entry<K, IntCounter>> createDescendingFrequencyComparator () {
		return new Comparator<Entry<K, IntCounter>>() {
			public int compare (Entry<K, IntCounter> o1, Entry<K, IntCounter> o2) {
				// o2 minus o1 gives a descending order, for example counts 3 and 7 give 4, so the
				// 7 comes first. Equal counts fall back to the keys' natural order when both keys
				// are Comparable.
				int result = o2.getValue().intValue() - o1.getValue().intValue();
				if (result == 0) {
					Object key1 = o1.getKey();
					Object key2 = o2.getKey();
					if (key1 instanceof Comparable && key2 instanceof Comparable) {
						return ((Comparable)key1).compareTo((Comparable)key2);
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
