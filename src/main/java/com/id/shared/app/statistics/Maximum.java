/*
 * Tracks the largest value its source publishes; the first input is taken as is, and a null input
 * never replaces a non-null maximum.
 */
package com.id.shared.app.statistics;

public class Maximum extends SingleSourceTransformer<Double, Double> {

    public Maximum(Publisher<Double> source) {
        super(source);
        subscribe();
    }

    @Override
    protected Double transform(Double input) {
        Double value = value();
        return ( value==null || input!=null && input>value? input: value );
    }
}
