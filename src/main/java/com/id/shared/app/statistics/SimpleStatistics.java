/*
 * Collects raw values: a Mapper extracts a double from each, and the Discretizer turns that double
 * into a bin index. Total, minimum and maximum are fed by the extracted doubles and the frequency
 * table by the bin indexes. The average divides total by count whenever a value arrives.
 */
package com.id.shared.app.statistics;

import com.id.shared.visitors.Mapper;

public class SimpleStatistics<S> extends AbstractStatistics<S> implements Statistics<S> {

    private Transformer<S, Double> extractingTransformer;
    private Transformer<Double, Integer> discretizingTransformer;

    public SimpleStatistics(String id, String label, Mapper<S, Double> mapper, Discretizer discretizer, Statistics<S> populationStatistics, Statistics<S> referenceStatistics, boolean withStandardMeasures) {
        super(id, label, discretizer, populationStatistics, referenceStatistics);
        extractingTransformer = new MappingTransformer<S, Double>(this, mapper);
        discretizingTransformer = new MappingTransformer<Double, Integer>(extractingTransformer, discretizer);
        // Standard measures are added only after both transformers exist, because the create
        // methods build on them.
        if ( withStandardMeasures )
            addStandardMeasures();
    }

    @Override
    protected Publisher<Double> createTotal() {
        return new Sum(extractingTransformer);
    }

    @Override
    protected Publisher<Double> createAverage() {
        return new Quotient<S>(this, this.getTotal(), this.getCount());
    }

    @Override
    protected Publisher<Double> createMinimum() {
        return new Minimum(extractingTransformer);
    }

    @Override
    protected Publisher<Double> createMaximum() {
        return new Maximum(extractingTransformer);
    }

    @Override
    protected AbsoluteFrequencies createFrequencies() {
        Discretizer discretizer = getDiscretizer();
        return new AbsoluteFrequencies(discretizingTransformer, discretizer.getMin(), discretizer.getMax());
    }
}
