package com.id.shared.app.util.trie;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * Unterklasse von {@link TreeSet} mit einer vorgegebenen Groesse.
 *
 * <p>Dieses Set erlaubt nie mehr Eintraege, als durch eine Obergrenze
 * vorgeschrieben.</p> */
public class BoundedSortedSet<T> extends TreeSet<T> {
	/** Maximale Groesse des Sets */
	private int maxSize;

	/**
	 * Erzeugt ein {@link TreeSet} mit der maximalen Groesse.
	 *
	 * @param maxSize Maximale Groesse des Sets */
	public BoundedSortedSet(final int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Erzeugt ein {@link TreeSet} mit der maximalen Groesse und dem uebergebenen Comparator.
	 *
	 * @param maxSize     Maximale Groesse des Sets
	 * @param comparator	Comparator zum Sortieren der Eintraege */
	public BoundedSortedSet(final int maxSize, final Comparator<T> comparator) {
		super(comparator);
		this.maxSize = maxSize;
	}

	/**
	 * When the set is full, a new element is accepted only if it sorts strictly before the current
	 * last element, which is then evicted. Equal or larger elements are rejected, so the set keeps
	 * the smallest maxSize elements.
	 */
	public boolean add(final T o) {
		if (size() == this.maxSize) {
			Object last = last();
			Comparator<? super T> c = comparator();
			if (c == null) {
				if (((Comparable<T>) o).compareTo((T) last) >= 0)
					return false;
			} else {
				if (c.compare(o, (T) last) >= 0)
					return false;
			}
			remove(last);
		}
		return super.add(o);
	}
}
