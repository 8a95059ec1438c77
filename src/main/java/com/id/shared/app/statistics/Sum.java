/*
 * Keeps a running sum of the doubles its source publishes, starting at 0.0 and subscribing at
 * construction; a null input fails on unboxing.
 */
package com.id.shared.app.statistics;

public class Sum extends SingleSourceTransformer<Double, Double> {

    public Sum(Publisher<Double> source) {
        super(source);
        subscribe();
        setValue(0.0);
    }

    @Override
    protected Double transform(Double input) {
        return value() + input;
    }
}
