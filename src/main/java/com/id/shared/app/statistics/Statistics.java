/*
 * Contract for a subscriber that collects named scalar publishers and frequency tables under
 * labels and prints them. It also exposes count, total, extremes, absolute frequencies and
 * precision, recall and F1 tables, plus optional population and reference statistics.
 */
package com.id.shared.app.statistics;

import java.io.IOException;
import java.util.Set;

public interface Statistics<S> extends Subscriber<S> {

    String getId();

    String getLabel();

    void addScalar(String label, Publisher<Double> scalar);

    Set<String> getScalarLabels();

    Publisher<Double> getScalar(String label);

    void addFrequencies(String label, Frequencies frequencies);

    Set<String> getFrequencyLabels();

    Frequencies getFrequencies(String label);

    StringBuilder printTo(StringBuilder builder);

    Appendable printTo(Appendable appendable) throws IOException;

    Appendable printSummaryTo(Appendable appendable) throws IOException;

    Appendable printTableTo(Appendable appendable) throws IOException;

    /**
     * AggregateStatistics builds its macro precision and F1 tables only when this returns
     * non-null.
     */
    Statistics<S> getPopulationStatistics();

    Statistics<S> getReferenceStatistics();

    Publisher<Double> getCount();

    Publisher<Double> getTotal();

    Publisher<Double> getMinimum();

    Publisher<Double> getMaximum();

    AbsoluteFrequencies getAbsoluteFrequencies();

    Frequencies getPrecisions();

    Frequencies getRecalls();

    Frequencies getF1Measures();
}
