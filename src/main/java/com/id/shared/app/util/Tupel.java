/*
 * Holds a key that cannot change and a value that setValue can replace, exposed through Map.Entry.
 * compareTo orders pairs by key, then by value, with null before any other element, and equals is
 * true exactly when compareTo gives 0. The string form is computed on first use and cached.
 */
package com.id.shared.app.util;

import java.util.Map;

public class Tupel<A,B> implements Map.Entry<A,B>, Comparable<Tupel<A,B>> {

	private final A a;
	private B b = null;
	private String toString = null;
	
	public Tupel() {
		this(null,null);
	}

	public Tupel(final A a,final B b) {
		this.a = a;
		this.b = b;
	}

	@Override
	public B setValue(final B b) {
		final B oldB = this.b;
		this.b = b;
		// Resets the cache so toString is rebuilt with the new value.
		this.toString = null;
		return oldB;
	}

	@Override
	public B getValue() {
		return b;
	}

	@Override
	public A getKey() {
		return a;
	}

	@SuppressWarnings("unchecked")
	public boolean equals(final Object object) {
		
		if (!(object instanceof Tupel<?,?>)) {
			return false;
		}
		
		// Uses compareTo, so two pairs whose elements compare as 0 are equal even if their equals
		// would say otherwise.
		return this.compareTo((Tupel<A,B>) object) == 0;
	}
	
	public int hashCode() {
		return (a == null ? 0 : a.hashCode()) + (b == null ? 0 : b.hashCode());
	}

	public String toString() {
		if (toString == null) {
			final StringBuilder sb = new StringBuilder("[");
			sb.append(getKey()).append(", ").append(getValue()).append("]");
			toString = sb.toString();
		}
		return toString;
	}

	@Override
	public int compareTo(final Tupel<A,B> other) {
		if (other == null) {
			return 1;
		}
		int tmp = compare(this.getKey(),other.getKey());
		if (tmp != 0) {
			return tmp;
		}
		return compare(this.getValue(),other.getValue());
	}

	@SuppressWarnings({"unchecked","rawtypes"})
	private int compare(Object o1,Object o2) {
		// null precedes all
		if (o1 == null) {
			if (o2 == null) {
				return 0;
			} else {
				return -1;
			}
		} else if (o2 == null) {
			return 1;
		} else if (o1 instanceof Comparable) {
			return ((Comparable)o1).compareTo(o2);
		} else if (o2 instanceof Comparable) {
			// The comparison is done from o2's side, so its sign is flipped.
			return -((Comparable)o2).compareTo(o1);
		} else if (o1.equals(o2)) {
			return 0;
		} else {
			return -1; // Arbitrary order for unequal non-comparable values
		}
	}
	
}
