/*
 * Tracks the smallest value its source publishes; the first input is taken as is, and a null input
 * never replaces a non-null minimum.
 */
package com.id.shared.app.statistics;

public class Minimum extends SingleSourceTransformer<Double, Double> {

    public Minimum(Publisher<Double> source) {
        super(source);
        subscribe();
    }

    @Override
    protected Double transform(Double input) {
        Double value = value();
        return ( value==null || input!=null && input<value? input: value );
    }
}
