package com.id.shared.app.util.trie;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verschiedene statische Methoden auf Arrays.
 */
public class ArrayUtils {
	private static final Logger logger = LoggerFactory.getLogger(ArrayUtils.class);
	/**
	 * Grenze zum Wechsel zu linearer Suche.
	 */
	private static int LINEAR_SEARCH_THRESHOLD = 10;

	/**
	 * Liefert im aufsteigend sortierten Array <code>a</code> den Index von
	 * <code>e</code>. Falls <code>e</code> nicht gespeichert ist, wird
	 * die Einf&uuml;geposition kodiert zur&uuml;ckgegeben.
	 * 
	 * @param e
	 *            Gesuchtes Element.
	 * @param a
	 *            Sortiertes Array.
	 * @param from
	 *            Start des durchsuchten Bereiches.
	 * @param to
	 *            Ende des durchsuchten Bereiches.
	 * @param <T>
	 *            Comparierbare Elemente
	 * @return Position von e in a oder, falls nicht vorhanden,
	 *         -(Einfuegeposition) - 1.
	 */
	public static <T extends Comparable<T>> int indexOf(final T e, final T[] a, final int from, final int to) {
		// a[from,to) must be sorted ascending by compareTo. Returns the hit position or
		// -(insertion point)-1. Example: with 3,5,9 at 0..2, searching 7 gives insertion point 2
		// and returns -3. Fewer than 10 elements are scanned linearly. The unsigned shift protects
		// the binary search midpoint from int overflow.
		final int n = to - from;
		if (n == 0)
			return -(from + 1);
		if (n == 1) {
			final int diff = e.compareTo(a[from]);
			if (diff == 0)
				return from;
			else if (diff < 0) {
				assert e.compareTo(a[from]) < 0; // entspricht diff<0
				return -(from + 1);
			} else {
				assert e.compareTo(a[from]) > 0; // entspricht diff>0
				return -(to + 1);
			}
		}
		if (n < LINEAR_SEARCH_THRESHOLD) {
			for (int i = from; i < to; i++) {
				final int diff = e.compareTo(a[i]);
				if (diff == 0)
					return i;
				if (diff < 0)
					return -(i + 1);
			}
			return -(to + 1);
		}
		int fromIndex = from;
		int toIndex = to;
		while (fromIndex < toIndex) {
			final int index = (fromIndex + toIndex) >>> 1;
			final int diff = e.compareTo(a[index]);
			if (diff == 0) {
				return index;
			} else if (diff < 0)
				toIndex = index;
			else
				fromIndex = index + 1;
		}
		assert fromIndex == toIndex;
		return -(toIndex + 1);
	}

}
