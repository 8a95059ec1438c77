package com.id.shared.serialization.pages;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a set (no duplicates!) of integers
 * 
 *
 */
public class IntegerSetPage extends Page {

  /**
   * Returned by type() to identify this page class.
   */
  public static final int TYPE_INTEGER_SET_PAGE = 0x02;

  private static final int[] EMPTY_INTARRAY = {};

  /**
   * A LinkedHashSet drops duplicates and keeps first-insertion order, which is the order used for
   * serialization and for the array.
   */
  private Set intSet;

  /**
   * Built once on first request and never rebuilt, so integers added after that call do not show
   * up in the cached array.
   */
  private int[] intArrayCache = null;

  public IntegerSetPage() {
    super();
    intSet = new LinkedHashSet();
  }

  /**
   * @see com.id.shared.serialization.pages.Page#serializeImpl()
   */
  protected void serializeImpl() {
    if (intSet == null) {
      int[] elems = getIntegersAsArray();
      for (int i = 0; i < elems.length; i++) {
        putInteger(getLastFreeOffset(), elems[i]);
      }
      return;
    }
    for (Iterator iter = intSet.iterator(); iter.hasNext();) {
      Integer intItem = (Integer) iter.next();
      putInteger(getLastFreeOffset(), intItem.intValue());
    }
  }

  /**
   * Reads 4-byte integers until the offset reaches the read limit. A null read is logged and
   * ends the reading.
   */
  protected void deserializeImpl() {
    //read until the size is:
    int size = getReadLimit();
    OffsetHolder oHolder = getLastReadOffsetHolder();
    while (oHolder.getOffset() < size) {
      Integer i = getInteger(oHolder, oHolder.getOffset());
      if (i != null) {
        intSet.add(i);
      } else {
        Logger log = LoggerFactory.getLogger(getClass());
        log.error("null Integer at " + oHolder.getOffset());
        break;
      }
    }
    // The array must be built before intSet is dropped. After deserialization intSet is null, so
    // addInteger and addIntegers throw NullPointerException.
    getIntegersAsArray();
    //Memory Optimization: only the array cache is kept
    intSet = null;
  }

  /**
   * @see com.id.shared.serialization.pages.Page#getPageSize()
   */
  public int getPageSize() {
    // Four bytes per element, taken from whichever store is live; for example, 3 elements give 12.
    if (intSet != null) {
      return intSet.size() * 4;
    } else if (intArrayCache != null) {
      return intArrayCache.length * 4;
    } else {
      return 0;
    }
  }

  /**
   * @see com.id.shared.serialization.pages.Page#type()
   */
  public byte type() {
    return TYPE_INTEGER_SET_PAGE;
  }

  /**
   * Add an int
   * 
   * @param index
   */
  public void addInteger(int index) {
    intSet.add(new Integer(index));
  }

  /**
   * Add an array of ints
   * 
   * @param indices
   */
  public void addIntegers(int[] indices) {
    if (indices == null) {
      return;
    }
    for (int i = 0; i < indices.length; i++) {
      intSet.add(new Integer(indices[i]));
    }

  }

  /**
   * @return the set's elements as a cached array
   */
  public int[] getIntegersAsArray() {
    if (intArrayCache == null) {
      if (intSet.size() == 0) {
        intArrayCache = EMPTY_INTARRAY;
      } else {
        intArrayCache = new int[intSet.size()];
        int idx = 0;
        for (Iterator iter = intSet.iterator(); iter.hasNext();) {
          Integer i = (Integer) iter.next();
          intArrayCache[idx] = i.intValue();
          idx++;
        }
      }
    }
    return intArrayCache;
  }

  /**
   * Generate a unique key out of this sets elements.
   * 
   * @return the sorted elements, each followed by ';'
   */
  public String generateKey() {
    int[] elems = getIntegersAsArray();
    // Sorts the cached array in place, so later getIntegersAsArray calls return sorted order. For
    // example, {5,1,3} gives "1;3;5;".
    Arrays.sort(elems);
    StringBuilder sb = new StringBuilder("");
    for (int i = 0; i < elems.length; i++) {
      sb.append(elems[i]);
      sb.append(';');
    }
    return sb.toString();
  }
}
