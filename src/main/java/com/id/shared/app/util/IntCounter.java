/*
 * Holds one mutable int for counting, usable wherever a Number is expected. Every inc, dec and
 * incrementAndGet variant adds a delta through incrementAndGet(int). max and min replace the value
 * only when the argument is larger or smaller, and the Number conversions return the current
 * value.
 */
package com.id.shared.app.util;

import java.util.Comparator;

public class IntCounter extends Number {
    private static final long serialVersionUID = 8603577919027465433L;
    private int value;

    public IntCounter(int val) {
        value = val;
    }

    public IntCounter(Number num) {
        // A null Number starts at 0; other Numbers go through intValue, so a Double 3.9 gives 3.
        value = num == null ? 0 : num.intValue();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void inc() {
        incrementAndGet(1);
    }

    public void inc(int delta) {
        incrementAndGet(delta);
    }

    public int incrementAndGet() {
        return incrementAndGet(1);
    }

    @SuppressWarnings("boxing")
    public int incrementAndGet(int delta) {
        // Plain int addition wraps on overflow: Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
        value += delta;
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public int intValue() {
        return value;
    }

    @Override
    public long longValue() {
        return value;
    }

    public int decrementAndGet() {
        return incrementAndGet(-1);
    }

    public void dec() {
        incrementAndGet(-1);
    }

    @SuppressWarnings("boxing")
    public int max(int val) {
        // With value 5, max(3) keeps and returns 5, while max(8) stores and returns 8; min works
        // the other way.
        if (val > value) {
            this.value = val;
        }
        return value;
    }

    @SuppressWarnings("boxing")
    public int min(int val) {
        if (val < value) {
            this.value = val;
        }
        return value;
    }

    @Override
    public String toString() {
        return "IntCounter(" + value + ")";
    }

    /**
     * Orders ascending by value, comparing instead of subtracting so values at opposite ends of
     * the int range cannot overflow the result.
     */
    public static Comparator<IntCounter> valueComparator() {
        return new Comparator<IntCounter>() {
            @Override
            public int compare(IntCounter o1, IntCounter o2) {
                int v1 = o1.getValue();
                int v2 = o2.getValue();
                if (v1 == v2) {
                    return 0;
                }
                if (v1 < v2) {
                    return -1;
                }
                return 1;
            }
        };
    }
}
