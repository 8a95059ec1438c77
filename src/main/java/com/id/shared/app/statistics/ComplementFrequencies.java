/*
 * Presents another frequency table with each bin replaced by a total minus its value, reading both
 * at access time, so a total of 10 and a bin value of 3 read as 7.
 */
package com.id.shared.app.statistics;

/** Derived frequencies where every value is the difference <code>totalValue () - originalValue()</code>
 */
public class ComplementFrequencies extends SingleSourceTransformer<Integer, Integer> implements Frequencies {

    private Frequencies frequencies;
    private Derived<Double> total;

    public ComplementFrequencies(Frequencies frequencies, Derived<Double> total) {
        super(frequencies);
        this.frequencies = frequencies;
        this.total = total;
    }

    @Override
    public double getValue(int index) {
        return total.value() - frequencies.getValue(index);
    }

    @Override
    public Integer value() {
        return frequencies.value();
    }

    @Override
    public int getMaxIndex() {
        return frequencies.getMaxIndex();
    }

    @Override
    public int getMinIndex() {
        return frequencies.getMinIndex();
    }

    @Override
    protected Integer transform(Integer input) {
        // Bin indexes published by the source pass through unchanged, so subscribers learn which
        // complemented bin changed.
        return input;
    }
}
