/*
 * Base for statistics nodes that pass each received value through unchanged and expose measures
 * built on demand: count, total, average, minimum, maximum and a frequency table with its derived
 * tables. Subclasses supply the minimum, maximum, total and absolute frequencies; each getter
 * creates its measure once and then returns the cached one. printTo renders the measures
 * registered under labels in insertion-ordered maps, as a summary of scalar values followed by a
 * tab-separated table with one row per discretizer step. Optional population and reference
 * statistics enable the precision, recall and F1 tables.
 */
package com.id.shared.app.statistics;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractStatistics<S> extends AbstractTransformer<S, S> implements Statistics<S> {

	public static final String LABEL_COUNT = "Anzahl";
	public static final String LABEL_TOTAL = "Gesamt";
	public static final String LABEL_AVERAGE = "Durchschnitt";
	public static final String LABEL_FREQUENCIES = "AbsHaeufigk";
	public static final String LABEL_REL_FREQUENCIES = "RelHaeufigk";
	public static final String LABEL_CUM_FREQUENCIES = "KumulAbsHaeufigk";
	public static final String LABEL_CUM_REL_FREQUENCIES = "KumulRelHaeufigk";
	public static final String LABEL_ABS_TAIL = "AbsTail";
	public static final String LABEL_TAIL = "Tail";
	public static final String LABEL_PRECISION = "Precision";
	public static final String LABEL_RECALL = "Recall";
	public static final String LABEL_F1MEASURE = "F1Measure";
	public static final String LABEL_MINIMUM = "Minimum";
	public static final String LABEL_MAXIMUM = "Maximum";

	private String id;
	private String label;
	
	/**
	 * Insertion order is kept, so the summary lists scalars in the order they were added; adding
	 * an existing label replaces its publisher without moving it.
	 */
	private Map<String, Publisher<Double>> scalarValues = new LinkedHashMap<String, Publisher<Double>>();
	
	private Discretizer discretizer;
	private Map<String, Frequencies> frequencyTables = new LinkedHashMap<String, Frequencies>();
	/**
	 * Uses the default locale with at most three fraction digits and no grouping, so 1234.56789
	 * prints as 1234.568 in an English locale.
	 */
	private NumberFormat numberFormat = NumberFormat.getInstance();
	private Publisher<Double> count;
	private Publisher<Double> total;
	private Publisher<Double> average;
	private Publisher<Double> minimum;
	private Publisher<Double> maximum;
	private AbsoluteFrequencies absoluteFrequencies;
	
	private Frequencies precisions;
	private Frequencies recalls;
	private Frequencies f1Measures;
	
	private Statistics<S> populationStatistics;
	private Statistics<S> referenceStatistics;
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	public AbstractStatistics(String id, String label, Discretizer discretizer, Statistics<S> populationStatistics, Statistics<S> referenceStatistics) {
		this.id = id;
		this.label = label;
		this.discretizer = discretizer;
		this.populationStatistics = populationStatistics;
		this.referenceStatistics = referenceStatistics;
		this.numberFormat.setMaximumFractionDigits(3);
		this.numberFormat.setGroupingUsed(false);
	}	
	
	/**
	 * Identity transform, so every non-null value received is republished to subscribers
	 * unchanged.
	 */
	@Override
	protected S transform(S source) {
		return source;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
	
	public Discretizer getDiscretizer() {
		return discretizer;
	}	
	
	public void addScalar(String label, Publisher<Double> publisher) {
		scalarValues.put(label, publisher);
	}
	
	public Publisher<Double> getScalar(String label) {
		return scalarValues.get(label);
	}
	
	public Set<String> getScalarLabels() {
		return Collections.unmodifiableSet(scalarValues.keySet());
	}
	
	public void addFrequencies(String label, Frequencies frequencies) {
		frequencyTables.put(label, frequencies);
	}	
	
	public Set<String> getFrequencyLabels() {
		return Collections.unmodifiableSet(frequencyTables.keySet());
	}
	
	public Frequencies getFrequencies(String frequenciesLabel) {
		return frequencyTables.get(frequenciesLabel);
	}
	
	public StringBuilder printTo(StringBuilder builder) {
		StringBuilder result = (builder==null) ? new StringBuilder() : builder;
		try {
			// StringBuilder's append never throws IOException, so the empty catch cannot swallow
			// lost output; a null builder is replaced by a new one.
			printTo((Appendable) result);
		} catch (IOException ioExcep) {}
		return result;
	}
	
	public Appendable printTo(Appendable result) throws IOException {
		printSummaryTo(result);
		result.append("\n");
		return printTableTo(result);
	}
	
	public Appendable printTableTo(Appendable result) throws IOException {
		// Header and rows use tab separators, and the header lists No, Lower, Upper and then each
		// frequency label.
		result.append("No\tLower\tUpper");
		for(Map.Entry<String, Frequencies> entry : frequencyTables.entrySet()) {
			result.append("\t").append(entry.getKey());
		}
		result.append("\n");
		int steps = discretizer.getSteps();
		// Rows run from 0 to steps+1 inclusive, which is steps+2 rows; with 10 steps the rows are
		// 0 to 11, and each frequency table fills one column in label order.
		for(int no=0; no<=steps+1; no++) {			
			result.append(Integer.toString(no));
			result.append("\t");
			appendDouble(discretizer.getLowerBound(no), result);
			result.append("\t");
			appendDouble(discretizer.getUpperBound(no), result);
			for(Map.Entry<String, Frequencies> entry : frequencyTables.entrySet()) {
				Frequencies freq = entry.getValue();
				result.append("\t");
				appendDouble(freq.getValue(no), result);
			}
			result.append("\n");
		}
		return result;
	}
	
	public Appendable printSummaryTo(Appendable result) throws IOException {
		result.append(getClass().getSimpleName())
		.append("[").append(id).append("]: ")
		.append(label)
		.append("\n");
		// A scalar registered with a null publisher is logged as an error and its line is left
		// empty, so printing still completes.
		for(Map.Entry<String, Publisher<Double>> entry : scalarValues.entrySet()) {
			result.append("\t").append(entry.getKey()).append("= ");
			Publisher<Double> publisher = entry.getValue();
			if(publisher!=null) {
				// A null value prints nothing, which leaves an empty field after the label.
				appendDouble(publisher.value(), result);
			}
			else {
				logger.error("Scalar "+entry.getKey()+"== null");
			}
			result.append("\n");
		}
		return result;
	}
	
	public StringBuilder getSummary() {
		StringBuilder result = new StringBuilder();
		try {
			printSummaryTo(result);
		} catch (IOException ioExcep) {}
		return result;
	}
	
	private void appendDouble(Double value, Appendable result) throws IOException {
		if(value!=null) {
			appendDouble(value.doubleValue(), result);
		}
	}

	private void appendDouble(double value, Appendable result) throws IOException {
		// Infinite and NaN values print nothing; the surrounding tabs are appended separately, so
		// the table columns stay aligned.
		if(!Double.isInfinite(value) && !Double.isNaN(value)) {
			result.append(numberFormat.format(value));
		}
	}
	
	public Publisher<Double> getCount() {
		if(count==null) {
			count = createCount();
		}
		return count;
	}
	
	protected Publisher<Double> createCount() {
		return new Count<S>(this);
	}

	public Publisher<Double> getTotal() {
		if(total==null) {
			total = createTotal();
		}
		return total;
	}
	
	public Publisher<Double> getMinimum() {
		if(minimum==null) {
			minimum = createMinimum();
		}
		return minimum;
	}
	
	protected abstract Publisher<Double> createMinimum(); 
	
	public Publisher<Double> getMaximum() {
		if(maximum==null) {
			maximum = createMaximum();
		}
		return maximum;
	}	
	
	protected abstract Publisher<Double> createMaximum(); 
	
	protected abstract Publisher<Double> createTotal();
	
	
	public Publisher<Double> getAverage() {
		if(average==null) {
			average = createAverage();
		}
		return average;
	}	
	
	protected Publisher<Double> createAverage() {
		// Goes through getTotal and getCount, so the average reuses the cached total and count
		// publishers instead of creating its own.
		return new Quotient<S>(this, getTotal(), getCount());
	}

	public AbsoluteFrequencies getAbsoluteFrequencies() {
		if(absoluteFrequencies==null) {
			absoluteFrequencies = createFrequencies();
		}
		return absoluteFrequencies;
	}

	protected abstract AbsoluteFrequencies createFrequencies();

	public Frequencies getRelFrequencies() {
		return getAbsoluteFrequencies().getRelativeFrequencies();
	}

	public Frequencies getCumFrequencies() {
		return getAbsoluteFrequencies().getCumulativeFrequencies();
	}

	public Frequencies getCumRelFrequencies() {
		return getAbsoluteFrequencies().getCumRelFrequencies();
	}

	public Frequencies getAbsoluteTail() {
		return getAbsoluteFrequencies().getRightCumFrequencies();
	}

	public Frequencies getTail() {
		return getAbsoluteFrequencies().getRightRelCumFrequencies();
	}
	
	public Frequencies getPrecisions() {
		// Stays null while no population statistics were given; otherwise it is built from the
		// right-cumulative counts of this node and of the population.
		if(precisions==null && populationStatistics!=null) {
			precisions = new Quotients(getAbsoluteFrequencies().getRightCumFrequencies(), populationStatistics.getAbsoluteFrequencies().getRightCumFrequencies());			
		}
		return precisions;
	}
	
	public Frequencies getRecalls() {
		// Works like the precisions but uses the right-cumulative counts of the reference
		// statistics; it stays null when there are none.
		if(recalls==null && referenceStatistics!=null) {
			recalls = new Quotients(getAbsoluteFrequencies().getRightCumFrequencies(), referenceStatistics.getAbsoluteFrequencies().getRightCumFrequencies());			
		}
		return recalls;
	}
	
	public Frequencies getF1Measures() {
		// Built only when both precisions and recalls exist, otherwise null.
		if(f1Measures==null && getPrecisions()!=null && getRecalls()!=null) {
			f1Measures = new WeightedHarmonicMeans(getPrecisions(), getRecalls());			
		}
		return f1Measures;
	}
	
	public Statistics<S> getPopulationStatistics() {
		return populationStatistics;
	}
	
	public Statistics<S> getReferenceStatistics() {
		return referenceStatistics;
	}

	/**
	 * Registration order fixes the print order, and precision, recall and F1 are added only when
	 * available. Calling this again puts the same labels again, and they keep their positions.
	 */
	public void addStandardMeasures() {
		addScalar(LABEL_COUNT, getCount());
		addScalar(LABEL_TOTAL, getTotal());
		addScalar(LABEL_AVERAGE, getAverage());
		addScalar(LABEL_MINIMUM, getMinimum());
		addScalar(LABEL_MAXIMUM, getMaximum());
		addFrequencies(LABEL_FREQUENCIES, getAbsoluteFrequencies());
		addFrequencies(LABEL_CUM_FREQUENCIES, getCumFrequencies());
		addFrequencies(LABEL_REL_FREQUENCIES, getRelFrequencies());
		addFrequencies(LABEL_CUM_REL_FREQUENCIES, getCumRelFrequencies());
		addFrequencies(LABEL_ABS_TAIL, getAbsoluteTail());
		addFrequencies(LABEL_TAIL, getTail());
		Frequencies freq = getPrecisions();
		if(freq!=null) {
			addFrequencies(LABEL_PRECISION, freq);
		}
		freq = getRecalls();
		if(freq!=null) {
			addFrequencies(LABEL_RECALL, freq);
		}
		freq = getF1Measures();
		if(freq!=null) {
			addFrequencies(LABEL_F1MEASURE, freq);
		}
	}
	
	public String toString() {
		return getClass().getSimpleName()+"[id="+id+", label="+label+"]";
	}
}
