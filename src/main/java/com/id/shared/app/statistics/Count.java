/*
 * Counts values published by its source, subscribing at once and adding 1.0 per value from a start
 * of 0.0.
 */
package com.id.shared.app.statistics;

public class Count<S> extends SingleSourceTransformer<S, Double> {

    public Count(Publisher<S> source) {
        super(source);
        subscribe();
        setValue(0.0);
    }

    @Override
    protected Double transform(S input) {
        return value() + 1.0;
    }
}
