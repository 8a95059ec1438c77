/*
 * Interval over Double bounds whose null limits become negative or positive infinity in the
 * BaseInterval constructor.
 */
package com.id.shared.app.util.intervals;

public class DoubleInterval<K> extends BaseInterval<K, Double> {
    
    public DoubleInterval(Double leftLimit, boolean leftOpen, Double rightLimit, boolean rightOpen, K value) {
        super(leftLimit, leftOpen, rightLimit, rightOpen, value);
    }

    @Override
    public Double leftInfinity() {
        return Double.NEGATIVE_INFINITY;
    }

    @Override
    public Double rightInfinity() {
        return Double.POSITIVE_INFINITY;
    }
    
}
