/*
 * Routes statistics objects into bins keyed by a double. The key of each incoming map entry is
 * discretized, and the entry's value goes to the AggregateStatistics for that bin. One aggregate
 * is built per discretizer index, with standard measures on and paired with the population's
 * aggregate at the same index when a population is given. Minimum, maximum, total and the
 * frequency table are not created at this level.
 */
package com.id.shared.app.statistics;

import java.util.Map;

public class IndexedStatistics<T, S extends Map.Entry<Double, Statistics<T>>> extends AbstractStatistics<S> {

    private int minIndex;
    private int maxIndex;
    private AggregateStatistics<Statistics<T>>[] statistics;

    public IndexedStatistics(String id, String label, Discretizer discretizer, IndexedStatistics<T, S> populationStatistics, IndexedStatistics<T, S> referenceStatistics) {
        super(id, label, discretizer, populationStatistics, referenceStatistics);
        minIndex = discretizer.getMin();
        maxIndex = discretizer.getMax();
        statistics = new AggregateStatistics[maxIndex-minIndex+1];
        for ( int i=minIndex; i<=maxIndex; ++i )
            statistics[i-minIndex] = new AggregateStatistics<Statistics<T>>(id+"_"+i, label+"["+i+"]", discretizer, (populationStatistics==null? null: populationStatistics.getSubStatistics(i)), null, true);
        createDispatcher().subscribe(this);
    }

    public AggregateStatistics<Statistics<T>> getSubStatistics(int index) {
        // Returns null for an index outside the discretizer's range.
        return ( minIndex<=index&&index<=maxIndex? statistics[index-minIndex]: null );
    }

    private AbstractTransformer<S, Statistics<T>> createDispatcher() {
        return new SingleSourceTransformer<S, Statistics<T>>(this) {

            // Set by transform and read by publish for the same entry, so it relies on transform
            // running first; it starts out of range so nothing is forwarded before the first
            // entry.
            int index = minIndex-1;

            @Override
            protected Statistics<T> transform(S entry) {
                Double key = entry.getKey();
                index = getDiscretizer().map(key);
                return entry.getValue();
            }

            @Override
            public void publish(Statistics<T> value) {
                super.publish(value);
                if ( minIndex<=index&&index<=maxIndex )
                    statistics[index-minIndex].published(this, value);
            }

        };
    }

    @Override
    protected Publisher<Double> createMinimum() {
        return null;
    }

    @Override
    protected Publisher<Double> createMaximum() {
        return null;
    }

    @Override
    protected Publisher<Double> createTotal() {
        return null;
    }

    @Override
    protected AbsoluteFrequencies createFrequencies() {
        return null;
    }
}
