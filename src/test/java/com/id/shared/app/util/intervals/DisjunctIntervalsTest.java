/*
 * Checks DisjunctIntervals lookup, rejection of overlapping ranges, merging of ranges that touch
 * and carry the same value, and subtraction that splits a range. The boolean after each bound
 * marks it open: false includes the bound, true leaves it out.
 */
package com.id.shared.app.util.intervals;

import static org.junit.jupiter.api.Assertions.*;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DisjunctIntervalsTest
{
	/**
	 * Renders each interval with its value, such as [0.0,4.0)=a.
	 */
	private static String show(DisjunctIntervals<String, Double, DoubleInterval<String>> set)
	{
		return set.getIntervals().stream().map(i -> i + "=" + i.getValue()).collect(Collectors.joining(" "));
	}

	@Test
	void findsMergesAndSubtractsRanges()
	{
		DisjunctIntervals<String, Double, DoubleInterval<String>> ranges = new DisjunctIntervals<>();
		assertTrue(ranges.add(new DoubleInterval<>(5.0, false, 10.0, true, "normal")));
		assertTrue(ranges.add(new DoubleInterval<>(null, false, 5.0, true, "niedrig")));
		// Above 10, with 10 itself included, while normal leaves 10 out.
		assertTrue(ranges.add(new DoubleInterval<>(10.0, false, null, false, "hoch")));
		// closed bounds that touch intersect
		assertFalse(ranges.add(new DoubleInterval<>(9.0, false, 10.0, false, "x")));
		assertEquals("niedrig", ranges.get(-3.0).getValue());
		assertEquals("normal", ranges.get(5.0).getValue());
		// 10 belongs to hoch alone, since normal excludes its upper bound.
		assertEquals("hoch", ranges.get(10.0).getValue());

		DisjunctIntervals<String, Double, DoubleInterval<String>> merged = new DisjunctIntervals<>();
		merged.setMergeOnIntersection(true);
		merged.add(new DoubleInterval<>(0.0, false, 1.0, false, "a"));
		merged.add(new DoubleInterval<>(3.0, false, 4.0, true, "a"));
		// [0,1], [3,4) and then [1,3] touch end to end and merge into one [0,4).
		merged.add(new DoubleInterval<>(1.0, false, 3.0, false, "a"));
		assertEquals("[0.0,4.0)=a", show(merged));
		// A range with a different value overlapping the merged one throws instead of merging.
		assertThrows(IllegalStateException.class, () -> merged.add(new DoubleInterval<>(2.0, false, 5.0, false, "b")));

		// Removing [1,2) splits the range; 1 goes with it, so the lower part ends open at 1.
		merged.substract(new DoubleInterval<>(1.0, false, 2.0, true, null));
		assertEquals("[0.0,1.0)=a [2.0,4.0)=a", show(merged));
		assertNull(merged.get(1.5));
	}
}
