/*
 * Sorted set capped at capacity: each add trims the lowest elements by the comparator and keeps
 * the highest. add still returns true if the new element was itself trimmed.
 */
package com.id.shared.collections;

import java.util.Comparator;
import java.util.TreeSet;

public class TopNTreeSet<T> extends TreeSet<T> {
  private static final long serialVersionUID = 7223672953048447662L;

  private final int capacity;

  public TopNTreeSet(final int capacity, final Comparator<T> comparator) {
    super(comparator);
    this.capacity = capacity;
  }

  @Override
public boolean add(final T object) {
    boolean result = super.add(object);
    while (size() > capacity) {
      remove(first());
    }
    return result;
  }
}
