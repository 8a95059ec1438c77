/*
 * Combines many statistics objects, each published to it as one partition, into aggregate
 * measures. Count and total are sums of each partition's count and total, minimum and maximum are
 * the extremes of the partitions' own extremes, and the partition count is the number of
 * partitions received. Bin tables are built by feeding a per-partition table into a fresh
 * AbsoluteFrequencies spanning the discretizer's range. The macro precision, recall and F1 tables
 * are then divided by the partition count. Derived measures are created on first request and
 * cached, and addStandardMeasures registers them under the label constants.
 */
package com.id.shared.app.statistics;

import com.id.shared.visitors.Mapper;

public class AggregateStatistics<S extends Statistics<?>> extends AbstractStatistics<S> implements Statistics<S> {

    public static final String LABEL_PARTITIONS = "Partitionen";

    public static final String LABEL_MACRO_FREQUENCIES = "MakroHaeufigk";
    public static final String LABEL_CUM_MACRO_FREQUENCIES = "KumMakroHaeufigk";
    public static final String LABEL_REL_MACRO_FREQUENCIES = "RelMakroHaeufigk";
    public static final String LABEL_CUM_REL_MACRO_FREQUENCIES = "KumulRelMakroHaeufigk";

    public static final String LABEL_MACRO_PRECISIONS = "MacroPrecision";
    public static final String LABEL_MACRO_RECALLS = "MacroRecall";
    public static final String LABEL_MACRO_F1 = "MacroF1";

    private Publisher<Double> partitions;
    private AbsoluteFrequencies macroFrequencies;
    private Frequencies macroPrecisions;
    private Frequencies macroRecalls;
    private Frequencies macroF1Measures;

    public AggregateStatistics(String id, String label, Discretizer discretizer, Statistics<S> populationStatistics,
            Statistics<S> referenceStatistics, boolean withStandardMeasures) {
        super(id, label, discretizer, populationStatistics, referenceStatistics);
        if ( withStandardMeasures )
            addStandardMeasures();
    }

    @Override
    protected Publisher<Double> createCount() {
        // Each partition contributes its count as it stands when the partition is published; the
        // anonymous transformer extracts it and Sum adds it to the running value, so partitions
        // counting 4, 5 and 1 give 10.
        return new Sum(new SingleSourceTransformer<S, Double>(this) {
            @Override
            protected Double transform(S statistics) {
                return statistics.getCount().value();
            }
        });
    }

    @Override
    protected Publisher<Double> createTotal() {
        return new Sum(new SingleSourceTransformer<S, Double>(this) {
            @Override
            protected Double transform(S statistics) {
                return statistics.getTotal().value();
            }
        });
    }

    @Override
    protected Publisher<Double> createMinimum() {
        // The partition minima pass through Minimum, so the result is the smallest of them; a null
        // partition minimum never replaces a non-null result.
        return new Minimum(new SingleSourceTransformer<S, Double>(this) {
            @Override
            protected Double transform(S statistics) {
                return statistics.getMinimum().value();
            }
        });
    }

    @Override
    protected Publisher<Double> createMaximum() {
        return new Maximum(new SingleSourceTransformer<S, Double>(this) {
            @Override
            protected Double transform(S statistics) {
                return statistics.getMaximum().value();
            }
        });
    }

    public Publisher<Double> getPartitions() {
        // Created on first call and kept; because Count subscribes when it is built, it only sees
        // partitions published after that first call.
        if ( partitions==null )
            partitions = createPartitions();
        return partitions;
    }

    protected Publisher<Double> createPartitions() {
        // Starts at 0.0 and adds one per published partition, whatever the partition holds.
        return new Count<S>(this);
    }

    @Override
    protected AbsoluteFrequencies createFrequencies() {
        return createMappedFrequencies(new Mapper<S, Frequencies>() {
            @Override
            public Frequencies map(S source) {
                return source.getAbsoluteFrequencies();
            }
        });
    }

    private AbsoluteFrequencies createMappedFrequencies(Mapper<S, Frequencies> mapper) {
        Discretizer discretizer = getDiscretizer();
        // The table has no upstream publisher of its own and spans the discretizer's bins, for
        // example 0 to 6 with 5 steps; its input arrives only through the subscriber created next.
        AbsoluteFrequencies frequencies = new AbsoluteFrequencies(null, discretizer.getMin(), discretizer.getMax());
        frequencies.createFrequenciesSubscriber(new MappingTransformer<S, Frequencies>(this, mapper));
        return frequencies;
    }

    public AbsoluteFrequencies getMacroFrequencies() {
        if ( macroFrequencies==null )
            macroFrequencies = createMacroFrequencies();
        return macroFrequencies;
    }

    protected AbsoluteFrequencies createMacroFrequencies() {
        return createMappedFrequencies(new Mapper<S, Frequencies>() {
            @Override
            public Frequencies map(S source) {
                // Mapping to relative frequencies makes each partition contribute its distribution
                // rather than its raw counts, so partition size does not scale what it brings to a
                // bin.
                return source.getAbsoluteFrequencies().getRelativeFrequencies();
            }
        });
    }

    public Frequencies getCumMacroFrequencies() {
        return getMacroFrequencies().getCumulativeFrequencies();
    }

    public Frequencies getRelMacroFrequencies() {
        return getMacroFrequencies().getRelativeFrequencies();
    }

    public Frequencies getCumRelMacroFrequencies() {
        return getMacroFrequencies().getCumRelFrequencies();
    }

    public Frequencies getMacroPrecisions() {
        // Stays null, and is left out by addStandardMeasures, while no population statistics are
        // set; macro F1 follows the same rule, macro recalls do not.
        if ( this.macroPrecisions==null && getPopulationStatistics()!=null )
            this.macroPrecisions = createMacroPrecisions();
        return this.macroPrecisions;
    }

    protected Frequencies createMacroPrecisions() {
        return createMacroFrequencies(new Mapper<S, Frequencies>() {
            @Override
            public Frequencies map(S source) {
                return source.getPrecisions();
            }
        });
    }

    /**
     * Unlike the no-argument createMacroFrequencies, this wraps the mapped table in
     * RelativeFrequencies over the partition count. Precisions of 0.5, 0.7 and 0.9 that have
     * accumulated to 2.1 in one bin therefore read 0.7 after three partitions.
     */
    private Frequencies createMacroFrequencies(Mapper<S, Frequencies> mapper) {
        Frequencies frequencies = createMappedFrequencies(mapper);
        return new RelativeFrequencies(frequencies, getPartitions());
    }

    public Frequencies getMacroRecalls() {
        if ( this.macroRecalls==null )
            this.macroRecalls = createMacroRecalls();
        return this.macroRecalls;
    }

    protected Frequencies createMacroRecalls() {
        return createMacroFrequencies(new Mapper<S, Frequencies>() {
            @Override
            public Frequencies map(S source) {
                return source.getRecalls();
            }
        });
    }

    public Frequencies getMacroF1Measures() {
        if ( this.macroF1Measures==null && getPopulationStatistics()!=null )
            this.macroF1Measures = createMacroF1Measures();
        return this.macroF1Measures;
    }

    protected Frequencies createMacroF1Measures() {
        return createMacroFrequencies(new Mapper<S, Frequencies>() {
            @Override
            public Frequencies map(S source) {
                return source.getF1Measures();
            }
        });
    }

    @Override
    public void addStandardMeasures() {
        // Base measures come first, then the partition count and the four macro frequency views;
        // the three macro ratio tables are added only when their getters return non-null.
        super.addStandardMeasures();
        addScalar(LABEL_PARTITIONS, getPartitions());
        addFrequencies(LABEL_MACRO_FREQUENCIES, getMacroFrequencies());
        addFrequencies(LABEL_CUM_MACRO_FREQUENCIES, getCumMacroFrequencies());
        addFrequencies(LABEL_REL_MACRO_FREQUENCIES, getRelMacroFrequencies());
        addFrequencies(LABEL_CUM_REL_MACRO_FREQUENCIES, getCumRelMacroFrequencies());
        Frequencies macroPrecisions = getMacroPrecisions();
        if ( macroPrecisions!=null )
            addFrequencies(LABEL_MACRO_PRECISIONS, macroPrecisions);
        Frequencies macroRecalls = getMacroRecalls();
        if ( macroRecalls!=null )
            addFrequencies(LABEL_MACRO_RECALLS, macroRecalls);
        Frequencies macroF1Measures = getMacroF1Measures();
        if ( macroF1Measures!=null )
            addFrequencies(LABEL_MACRO_F1, macroF1Measures);
    }
}
