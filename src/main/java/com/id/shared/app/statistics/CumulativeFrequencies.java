/*
 * Running totals over another frequency table, accumulated upward from the lowest bin or, when
 * reverse, downward from the highest. Sums are computed on demand and stored in this table's own
 * bins. The field available marks where the stored sums stop being valid, and an update to a
 * source bin moves that boundary so sums affected by that bin are rebuilt.
 */
package com.id.shared.app.statistics;

public class CumulativeFrequencies extends AbsoluteFrequencies {

    private Frequencies frequencies;
    private int available;
    private boolean reverse;

    public CumulativeFrequencies(Frequencies source, boolean reverse) {
        super(source, source.getMinIndex(), source.getMaxIndex());
        frequencies = source;
        this.reverse = reverse;
        // Starts just outside the bin range, so no stored sum counts as valid yet.
        available = ( reverse? source.getMaxIndex()+1: source.getMinIndex()-1 );
    }

    @Override
    public void published(Publisher<Integer> source, Integer value) {
        int index = value;
        int minIndex = getMinIndex();
        int maxIndex = getMaxIndex();
        if ( reverse ) {
            // In reverse the sum at a bin covers that bin and all above it, so a change at index
            // leaves only bins above index valid.
            if ( available<=index && index<=maxIndex )
                available = index+1;
        }
        else {
            if ( minIndex<=index && index<=available )
                available = index-1;
        }
        super.published(source, value);
    }

    @Override
    public double getValue(int index) {
        int minIndex = getMinIndex();
        int maxIndex = getMaxIndex();
        if ( reverse ) {
            if ( index>maxIndex )
                return 0;
            if ( index<minIndex )
                index = minIndex;
            // Source bins 1, 2, 3, 4 at indexes 0 to 3 with a stored sum of 7 at index 2: a
            // request for 0 adds 2, then 1, stores 9 and 10, and moves available to 0.
            if ( index<available ) {
                double cumulated = super.getValue(available);
                for ( int i=available-1; i>=index; --i ) {
                    cumulated += frequencies.getValue(i);
                    setValue(i, cumulated);
                }
                available = index;
            }
            return super.getValue(index);
        }
        else {
            if ( index<minIndex )
                return 0;
            if ( index>maxIndex )
                index = maxIndex;
            if ( index>available ) {
                double cumulated = super.getValue(available);
                for ( int i=available+1; i<=index; ++i ) {
                    cumulated += frequencies.getValue(i);
                    setValue(i, cumulated);
                }
            }
            return super.getValue(index);
        }
    }
}
