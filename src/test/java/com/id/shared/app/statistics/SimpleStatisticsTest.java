package com.id.shared.app.statistics;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SimpleStatisticsTest
{
	@Test
	void measuresAStreamOfValues() throws Exception
	{
		// lengths of words, in bins of width 2 over [0, 6)
		SimpleStatistics<String> statistics = new SimpleStatistics<>("len", "Wortlaenge", w -> (double) w.length(),
				new Discretizer(0, 6, 3), null, null, true);
		for (String word : new String[] { "a", "bb", "ccc", "dddd", "eeeeeee" }) {
			statistics.published(null, word);
		}
		assertEquals(5.0, statistics.getCount().value());
		assertEquals(17.0, statistics.getTotal().value());
		assertEquals(1.0, statistics.getMinimum().value());
		assertEquals(7.0, statistics.getMaximum().value());
		assertEquals(17.0 / 5, statistics.getScalar(AbstractStatistics.LABEL_AVERAGE).value());

		AbsoluteFrequencies frequencies = statistics.getAbsoluteFrequencies();
		// bin 0 below the range, bins 1..3 inside, bin 4 from the upper bound on
		assertArrayEquals(new double[] { 0, 1, 2, 1, 1 }, new double[] { frequencies.getValue(0), frequencies.getValue(1),
				frequencies.getValue(2), frequencies.getValue(3), frequencies.getValue(4) });
		Frequencies cumulative = statistics.getFrequencies(AbstractStatistics.LABEL_CUM_FREQUENCIES);
		assertEquals(3.0, cumulative.getValue(2));
		assertEquals(0.4, statistics.getFrequencies(AbstractStatistics.LABEL_REL_FREQUENCIES).getValue(2), 1e-9);
		// the tail counts the values from a bin on
		assertEquals(4.0, statistics.getFrequencies(AbstractStatistics.LABEL_ABS_TAIL).getValue(2));
	}
}
