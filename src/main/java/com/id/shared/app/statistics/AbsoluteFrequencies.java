/*
 * Counts integer values into a fixed range of bins: it listens to an integer publisher, adds one
 * to the bin of each received index and then republishes that index to its own subscribers. A
 * running total and the derived tables (relative, left and right cumulative, and their relative
 * forms) are built on first request and cached. All of them share one total, which every later
 * count change updates with its delta. Other tables with the same range can be added in through
 * createFrequenciesSubscriber.
 */
package com.id.shared.app.statistics;

import org.slf4j.LoggerFactory;

public class AbsoluteFrequencies extends SingleSourceTransformer<Integer, Integer> implements Frequencies {

	private int minIndex, maxIndex;
	private double[] frequencies;
	private Transformer<Double,Double> total;
	private Frequencies relativeFrequencies;
	private Frequencies cumulativeFrequencies;
	private Frequencies cumRelFrequencies;
	private Frequencies rightCumFrequencies;
	private Frequencies rightRelCumFrequencies;

	public AbsoluteFrequencies(Publisher<Integer> publisher, int minIndex, int maxIndex) {
		super(publisher);
		subscribe();
		this.minIndex = minIndex;
		this.maxIndex = maxIndex;
		// One bin per index in [minIndex, maxIndex], with index i stored at i-minIndex; for
		// example minIndex 1 and maxIndex 5 give five bins.
		this.frequencies = new double[maxIndex-minIndex+1];
		// Starts the stored value one below the range, a value that matches no bin.
		setValue(minIndex-1);
	}

	public void published(Publisher<Integer> publisher, Integer index) {
		setValue(index);
		// The count is updated before publish, so subscribers already see it; indices outside the
		// range are still republished but not counted.
		addValue(index, 1);
		publish(index);
	}

	protected Integer transform(Integer index) {
		return index;
	}

	public double getValue(int index) {
		if(minIndex<=index && index<=maxIndex) {
			return frequencies[index-minIndex];
		}
		return 0;
	}

	protected void setValue(int index, double newValue) {
		if(minIndex<=index && index<=maxIndex) {
			// The total receives only the change, e.g. a bin going from 4 to 6 sends 2, which
			// keeps the total equal to the sum of the bins.
			double delta = newValue-frequencies[index-minIndex];
			frequencies[index-minIndex] = newValue;
			if(total!=null) {
				total.published(null, delta);
			}
		}
	}

	protected void addValue(int index, double newValue) {
		// NaN is skipped so that it cannot turn the bin or the total into NaN.
		if(Double.isNaN(newValue)) {
			return;
		}
		if(minIndex<=index && index<=maxIndex) {
			frequencies[index-minIndex] += newValue;
			if(total!=null) {
				total.published(null, newValue);
			}
		}
	}		

	public int getMinIndex() {
		return minIndex;
	}

	public int getMaxIndex() {
		return maxIndex;
	}

	/**
	 * The total starts from the counts present when it is created and then follows later
	 * changes.
	 */
	public Transformer<Double,Double> getTotal() {
		if(total==null) {
			total = createTotal();
			double sum = 0;
			for(double frequency : frequencies) {
				sum += frequency;
			}
			total.published(null, sum);
		}
		return total;
	}

	protected Transformer<Double,Double> createTotal() {
		return new Sum(null);
	}

	public Frequencies getRelativeFrequencies() {
		if(relativeFrequencies==null) {
			relativeFrequencies = new RelativeFrequencies(this, getTotal());
		}
		return relativeFrequencies;
	}

	public Frequencies getCumulativeFrequencies() {
		if(cumulativeFrequencies==null) {
			cumulativeFrequencies = new CumulativeFrequencies(this, false);
		}
		return cumulativeFrequencies;
	}

	public Frequencies getCumRelFrequencies() {
		if(cumRelFrequencies==null) {
			cumRelFrequencies = new RelativeFrequencies(getCumulativeFrequencies(), getTotal());
		}
		return cumRelFrequencies;
	}


	public Frequencies getRightCumFrequencies() {
		if(rightCumFrequencies==null) {
			rightCumFrequencies = new CumulativeFrequencies(this, true);
		}
		return rightCumFrequencies;
	}

	public Frequencies getRightRelCumFrequencies() {
		if(rightRelCumFrequencies==null) {
			rightRelCumFrequencies = new RelativeFrequencies(getRightCumFrequencies(), getTotal());
		}
		return rightRelCumFrequencies;
	}

	public Subscriber<Frequencies> createFrequenciesSubscriber(Publisher<Frequencies> publisher) {
		AbstractSubscriber<Frequencies> subscriber =  new AbstractSubscriber<Frequencies>() {
			public void published(Publisher<Frequencies> publisher, Frequencies source) {
				if(source==null) {
					LoggerFactory.getLogger(AbsoluteFrequencies.this.getClass()).error("Failed to aggregate null frequencies from publisher "+publisher);
					return;
				}
				if(minIndex==source.getMinIndex() && maxIndex==source.getMaxIndex())	 {				
					for(int index=minIndex; index<=maxIndex; index++) {
						addValue(index, source.getValue(index));
					}
					// Notifies subscribers once, after the whole table has been added, and passes
					// minIndex-1 so that no single bin is named.
					publish(minIndex-1);
				}
				else {
					LoggerFactory.getLogger(AbsoluteFrequencies.this.getClass()).error("Failed to aggregate frequencies with range ["+source.getMinIndex()+","+source.getMaxIndex()+"] into frequencies of range ["+minIndex+","+maxIndex+"]");
				}
			}
		};
		subscriber.subscribe(publisher);
		return subscriber;
	}
}
