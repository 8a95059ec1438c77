/*
 * Maps doubles to integer bin indexes: bin 0 holds values below the lower bound, bins 1 to steps
 * split the bounded range into equal widths, and steps+1 holds values at or above the upper bound.
 * The per-index bound getters return the edges of those bins, with the two outer bins open-ended.
 */
package com.id.shared.app.statistics;

import com.id.shared.visitors.Mapper;

public class Discretizer implements Mapper<Double, Integer> {

    private double lowerBound;
    private double upperBound;
    private int steps;
    private double width;

    public Discretizer(double lowerBound, double upperBound, int steps) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.steps = steps;
        this.width = (upperBound - lowerBound) / steps;
    }

    @Override
    public Integer map(Double value) {
        return discretize(value);
    }

    public int discretize(double value) {
        if ( value < lowerBound )
            return 0;
        else if ( value >= upperBound )
            return steps+1;
        // Bounds 0 and 10 with 5 steps give width 2, so 3.5 maps to (int)1.75 + 1 = 2, whose edges
        // are 2 and 4; NaN fails both checks and, as casting NaN to int gives 0, lands in bin 1.
        return (int) ((value - lowerBound) / width) + 1;
    }

    public double getLowerBound() {
        return lowerBound;
    }

    public double getUpperBound() {
        return upperBound;
    }

    public int getSteps() {
        return steps;
    }

    public double getWidth() {
        return width;
    }

    public double getLowerBound(int index) {
        if ( index<=0 )
            return Double.NEGATIVE_INFINITY;
        else if ( index<=steps )
            return lowerBound + (index-1)*width;
        else
            return upperBound;
    }

    public double getUpperBound(int index) {
        if ( index<=0 )
            return lowerBound;
        else if ( index<=steps )
            return lowerBound + index*width;
        else
            return Double.POSITIVE_INFINITY;
    }

    public int getMin() {
        return 0;
    }

    public int getMax() {
        return steps+1;
    }
}
