/*
 * Divides each bin of another table by a derived total at read time, so a bin of 3 with a total of
 * 12 reads 0.25; published indexes pass through unchanged.
 */
package com.id.shared.app.statistics;

public class RelativeFrequencies extends SingleSourceTransformer<Integer, Integer> implements Frequencies {

    private Frequencies frequencies;
    private Derived<Double> total;

    public RelativeFrequencies(Frequencies frequencies, Derived<Double> total) {
        super(frequencies);
        this.frequencies = frequencies;
        this.total = total;
    }

    @Override
    public double getValue(int index) {
        double totalValue = total.value();
        double value = frequencies.getValue(index);
        // 0/0 reads as 0.0 so empty tables show zeros, but a non-zero value over a zero total
        // still gives Infinity.
        return ( totalValue==0.0 && value==0.0? 0.0: value / totalValue );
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
        return input;
    }
}
