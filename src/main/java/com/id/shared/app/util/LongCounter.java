/*
 * Holds one mutable long for counting, usable wherever a Number is expected. All increments and
 * decrements go through incrementAndGet(long). max and min replace the value only when the
 * argument is larger or smaller, and the Number conversions return the current value.
 */
package com.id.shared.app.util;

import java.util.Comparator;

public class LongCounter extends Number {
    private static final long serialVersionUID = 8603577919027465433L;
    private long value;

    public LongCounter(long val) {
        value = val;
    }

    public LongCounter(Number num) {
        // A null Number starts at 0; others go through longValue, so a Double 2.5 gives 2.
        value = num == null ? 0 : num.longValue();
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void inc() {
        incrementAndGet(1);
    }

    public void inc(long delta) {
        incrementAndGet(delta);
    }

    public long incrementAndGet() {
        return incrementAndGet(1);
    }

    @SuppressWarnings("boxing")
    public long incrementAndGet(long delta) {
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
    public long longValue() {
        return value;
    }

    @Override
    public int intValue() {
        // The cast keeps only the low 32 bits: 4294967297L gives 1 and 2147483648L gives
        // Integer.MIN_VALUE.
        return (int) value;
    }

    public long decrementAndGet() {
        return incrementAndGet(-1);
    }

    public void dec() {
        incrementAndGet(-1);
    }

    @SuppressWarnings("boxing")
    public long max(long val) {
        // With value 5, max(3) returns 5 unchanged, while max(8) stores and returns 8; min mirrors
        // this.
        if (val > value) {
            this.value = val;
        }
        return value;
    }

    @SuppressWarnings("boxing")
    public long min(long val) {
        if (val < value) {
            this.value = val;
        }
        return value;
    }

    @Override
    public String toString() {
        return "LongCounter(" + value + ")";
    }

    /**
     * Orders ascending by value; comparing rather than subtracting keeps the int result right even
     * when the difference of two longs would not fit.
     */
    public static Comparator<LongCounter> valueComparator() {
        return new Comparator<LongCounter>() {
            @Override
            public int compare(LongCounter o1, LongCounter o2) {
                long v1 = o1.getValue();
                long v2 = o2.getValue();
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
