/*
 * Collects intervals, where add either rejects one that overlaps an existing interval with a
 * warning or, when mergeOnIntersection is set, merges it into the first one it overlaps. The list
 * is sorted by left bound lazily, only when get or getIntervals needs order, and the sorted flag
 * records whether that order still holds. get binary-searches for a point, and substract removes a
 * range by replacing each affected interval with its pieces outside the range.
 */
package com.id.shared.app.util.intervals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisjunctIntervals<K, T  extends Comparable<T>, V extends BaseInterval<K, T>> {

    private static final Logger logger = LoggerFactory.getLogger(DisjunctIntervals.class);

    private List<V> intervals = new ArrayList<>();

    private boolean mergeOnIntersection = false;
    /**
     * Cleared by every change made through add; get and getIntervals sort only while it is false.
     */
    private boolean sorted = false;

    public boolean add(V interval) {
        for (BaseInterval<K, T> oi : intervals) {
            if (oi.intersects(interval)) {
                // BaseInterval.merge throws IllegalStateException when the values differ, and that
                // propagates out of add.
                if (mergeOnIntersection) {
                    // merge to the tracked interval
                    oi.merge(interval);
                    // - and set up the transitive closure
                    mergeTransitiveClosure((V) oi);
                    sorted = false;
                    return true;
                } else {
                    logger.warn(String.format("Interval '%s' intersects '%s'.", oi, interval));
                    return false;
                }
            }
        }
        intervals.add(interval);
        sorted = false;
        return true;
    }

    public boolean isMergeOnIntersection() {
        return mergeOnIntersection;
    }

    public void setMergeOnIntersection(boolean mergeOnIntersection) {
        this.mergeOnIntersection = mergeOnIntersection;
    }

    /**
     * Widening merged can make it reach neighbours that never touched the added interval; each
     * overlapping one is folded into merged and removed.
     */
    private void mergeTransitiveClosure(V merged) {
        // merge the merged interval with all intervals which interfer with the merged interval
        Iterator<V> iterator = intervals.iterator();
        boolean rerun_merges = false;
        do {
            rerun_merges = false;
            while (iterator.hasNext()) {
                V oi = iterator.next();
                if (oi != merged && oi.intersects(merged)) {
                    merged.merge(oi);
                    iterator.remove();
                    rerun_merges = true;
                }
            }
        } while (rerun_merges);
    }

    public V get(T value) {
        if (value == null) {
            return null;
        }
        if (!sorted) {
            sort();
        }
        // A point interval used only as a search key, since compareTo compares left bounds alone;
        // its non-null limits keep the throwing infinity methods from being called.
        BaseInterval<K, T> searchIntervall = new BaseInterval<K, T>(value, false, value, false, null) {
            @Override
            public T leftInfinity() {
                throw new UnsupportedOperationException("leftInfinity not supported in dummy interval");
            }
            @Override
            public T rightInfinity() {
                throw new UnsupportedOperationException("rightInfinity not supported in dummy interval");
            }
        };
        int index = Collections.binarySearch(intervals, searchIntervall);
        if (index < 0) {
            index = -(index+1);
        }
        // Scans backwards from the found or insertion index, because a containing interval starts
        // at or before value. Example: with [1,3] and [5,8], get(6) gets insertion point 2, skips
        // it as out of range, then matches [5,8] at index 1.
        do {
            if (index >= 0 && index < intervals.size()) {
                BaseInterval<K, T> interval = intervals.get(index);
                if (interval.contains(value)) {
                    return (V)interval;
                }
            }
        } while (--index >= 0);
        return null;
    }

    private void sort() {
        Collections.sort(intervals);
        sorted = true;
    }
    
    public boolean isEmpty() {
        return intervals.isEmpty();
    }

    public Collection<V> getIntervals() {
        if (!sorted) {
            sort();
        }
        return Collections.unmodifiableCollection(intervals);
    }

    /**
     * Clips each stored interval in place; one that does not overlap the argument stays unchanged.
     */
    public void intersect(V interval) {
        for (BaseInterval<K, T> oi : intervals) {
            oi.intersect(interval);
        }
    }

    public void substract(V interval) {
        // The two complements of interval, with openness flipped at the shared bound so the cut
        // point stays removed. Example: removing [3,5] from [1,10] yields clones [1,3) and (5,10].
        BaseInterval<K, T> substract = interval.newInstance(interval.leftInfinity(), true, interval.getLeft(), !interval.isLeftOpen(), null);
        BaseInterval<K, T> substract2 = interval.newInstance(interval.getRight(), !interval.isRightOpen(), interval.rightInfinity(), true, null);
        List<BaseInterval<K, T>> toAdd = new ArrayList<BaseInterval<K, T>>();
        try {
            Iterator<V> iterator = intervals.iterator();
            while (iterator.hasNext()) {
                BaseInterval<K, T> oi = iterator.next();
                // An interval lying wholly outside the removed range still meets a complement, so
                // it too is replaced by an equal clone.
                boolean touched = oi.intersects(interval);
                if (oi.intersects(substract)) {
                    BaseInterval<K, T> oi_new = (BaseInterval<K, T>) oi.clone();
                    oi_new.intersect(substract);
                    toAdd.add(oi_new);
                    touched = true;
                }
                if (oi.intersects(substract2)) {
                    BaseInterval<K, T> oi_new = (BaseInterval<K, T>) oi.clone();
                    oi_new.intersect(substract2);
                    toAdd.add(oi_new);
                    touched = true;
                }
                if (touched) {
                    iterator.remove();
                }
            }
            // Pieces return through add, which clears the sorted flag and applies the overlap
            // rules.
            for (BaseInterval<K, T> bi : toAdd) {
                add((V) bi);
            }
        } catch (CloneNotSupportedException cloneException) {
            logger.error(cloneException.getMessage(), cloneException);
        }
    }

}
