/*
 * Combines several frequency tables bin by bin into a weighted harmonic mean: totalWeight divided
 * by the sum of each weight over its value. Without weights every table counts 1.0, so precision
 * 0.5 and recall 1.0 give 2 / (2 + 1) ≈ 0.667. Index range, value and published indexes come from
 * the first table only.
 */
package com.id.shared.app.statistics;

import java.util.Arrays;

public class WeightedHarmonicMeans extends SingleSourceTransformer<Integer, Integer> implements Frequencies {

    private Frequencies[] values;
    private double[] weights;
    private double totalWeight;

    public WeightedHarmonicMeans(Frequencies... values) {
        // The cast selects the weighted constructor with null weights.
        this((double[]) null, values);
    }

    public WeightedHarmonicMeans(double[] weights, Frequencies... values) {
        super(values[0]);
        this.values = values;
        if ( weights==null ) {
            weights = new double[values.length];
            Arrays.fill(weights, 1.0);
        }
        else if ( weights.length!=values.length )
            throw new IllegalArgumentException("weights.length = "+weights.length+", expected: "+values.length);
        this.weights = weights;
        for ( double weight: weights )
            totalWeight += weight;
    }

    @Override
    public double getValue(int index) {
        double sum = 0.0;
        for ( int i=0; i<values.length; ++i )
            sum += weights[i] / values[i].getValue(index);
        // A zero value makes its term Infinity and the mean 0.0.
        return totalWeight / sum;
    }

    @Override
    public Integer value() {
        return values[0].value();
    }

    @Override
    public int getMaxIndex() {
        return values[0].getMaxIndex();
    }

    @Override
    public int getMinIndex() {
        return values[0].getMinIndex();
    }

    @Override
    protected Integer transform(Integer input) {
        return input;
    }
}
