/*
 * Checks that IndexedStatistics sorts each published entry into a bin by its key and merges the
 * statistics carried by the entry into that bin's aggregate. Three documents are published, each
 * with its own hit statistics built by scores, and each bin's aggregate is then read back through
 * getSubStatistics.
 */
package com.id.shared.app.statistics;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class IndexedStatisticsTest
{
	/**
	 * Two bins of width 50 over [0, 100), plus bin 0 below the range and a last bin from 100 on.
	 */
	private static final Discretizer PERCENT = new Discretizer(0, 100, 2);

	@Test
	void eachEntryReachesTheAggregateOfItsBin()
	{
		// per document, keyed by its score, the statistics of its hits' scores
		IndexedStatistics<Double, Map.Entry<Double, Statistics<Double>>> byScore = new IndexedStatistics<>("score", "Score", PERCENT, null, null);
		byScore.published(null, Map.entry(30.0, scores(10.0, 20.0)));
		byScore.published(null, Map.entry(40.0, scores(60.0)));
		byScore.published(null, Map.entry(70.0, scores(80.0)));

		// Keys 30 and 40 fall into bin 1 and key 70 into bin 2, so bin 1 merges two partitions
		// whose hits 10, 20 and 60 give count 3 and total 90; of these hits only 10 and 20 lie in
		// hit bin 1.
		AggregateStatistics<Statistics<Double>> low = byScore.getSubStatistics(1);
		assertEquals(2.0, low.getPartitions().value());
		assertEquals(3.0, low.getCount().value());
		assertEquals(90.0, low.getTotal().value());
		assertEquals(2.0, low.getAbsoluteFrequencies().getValue(1));
		assertEquals(1.0, byScore.getSubStatistics(2).getPartitions().value());
		assertEquals(80.0, byScore.getSubStatistics(2).getMaximum().value());
		// No key lies below zero, yet bin 0 still yields an aggregate, with zero partitions rather
		// than null.
		assertEquals(0.0, byScore.getSubStatistics(0).getPartitions().value());
	}

	private static Statistics<Double> scores(Double... scores)
	{
		// The hits use the same bins as the documents and their scores pass through unchanged.
		SimpleStatistics<Double> statistics = new SimpleStatistics<>("hits", "Treffer", s -> s, PERCENT, null, null, true);
		for (Double score : scores)
			statistics.published(null, score);
		return statistics;
	}
}
