package com.id.shared.app.util;

import gnu.trove.TIntHashSet;

/**
 * A set of primitive ints (add, remove, contains, ...), kept in a Trove hash set.
 */
public class IntSet extends TIntHashSet {
}
