/*
 * Per-bin ratio of two frequency tables, read at access time, so bin values 3 and 4 give 0.75.
 * Index range and published indexes come from the nominators only, so the denominators must cover
 * the same bins; a zero denominator yields Infinity or NaN.
 */
package com.id.shared.app.statistics;

public class Quotients extends SingleSourceTransformer<Integer, Integer> implements Frequencies {

    private Frequencies nominators;
    private Frequencies denominators;

    public Quotients(Frequencies nominators, Frequencies denominators) {
        super(nominators);
        this.nominators = nominators;
        this.denominators = denominators;
    }

    @Override
    public double getValue(int index) {
        return nominators.getValue(index) / denominators.getValue(index);
    }

    @Override
    public Integer value() {
        return nominators.value();
    }

    @Override
    public int getMaxIndex() {
        return nominators.getMaxIndex();
    }

    @Override
    public int getMinIndex() {
        return nominators.getMinIndex();
    }

    @Override
    protected Integer transform(Integer input) {
        return input;
    }
}
