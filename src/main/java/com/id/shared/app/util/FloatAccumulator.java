package com.id.shared.app.util;

/**
 * Mutable float that can serve as a Number, the float sibling of {@link IntCounter} and
 * {@link LongCounter}. Updates are plain, unsynchronized field writes.
 */
public class FloatAccumulator extends Number {
    private static final long serialVersionUID = 1L;
    private float value;

    public FloatAccumulator(float val) {
        value = val;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float incrementAndGet(float delta) {
        value += delta;
        return value;
    }

    public float max(float val) {
        // Keeps the larger of the two and returns it.
        if (val > value) {
            this.value = val;
        }
        return value;
    }

    public float min(float val) {
        // Keeps the smaller of the two and returns it.
        if (val < value) {
            this.value = val;
        }
        return value;
    }

    /**
     * Probabilistic or of two values between 0 and 1: v + val - v * val, e.g. 0.5 or 0.5 gives
     * 0.75.
     */
    public float or(float val) {
        value = value + val - value * val;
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
        return (int) value;
    }

    @Override
    public long longValue() {
        return (long) value;
    }

    @Override
    public String toString() {
        return "FloatAccumulator(" + value + ")";
    }
}
