/*
 * Divides one derived value by another, recomputing whenever its source publishes while ignoring
 * the published content; a total of 12 over a count of 4 gives 3.0.
 */
package com.id.shared.app.statistics;

public class Quotient<S> extends SingleSourceTransformer<S, Double> {

    private Derived<Double> nominator;
    private Derived<Double> denominator;

    public Quotient(Publisher<S> source, Derived<Double> nominator, Derived<Double> denominator) {
        super(source);
        this.nominator = nominator;
        this.denominator = denominator;
    }

    @Override
    protected Double transform(S input) {
        return computeValue();
    }

    private double computeValue() {
        return nominator.value() / denominator.value();
    }

    @Override
    public Double value() {
        // Before anything is published, the ratio is computed on demand and stored; a 0/0 NaN is
        // stored too.
        Double result = super.value();
        if ( result==null ) {
            result = computeValue();
            setValue(result);
        }
        return result;
    }
}
