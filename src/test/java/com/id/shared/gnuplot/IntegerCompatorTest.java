/*
 * Checks the order IntegerCompator gives: labels with leading digits sort by that number, so 9
 * before 10, and the others follow as text.
 */
package com.id.shared.gnuplot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IntegerCompatorTest
{
	@Test
	void labelsWithoutLeadingDigitsSortAsText()
	{
		List<String> labels = new ArrayList<>(List.of("unknown", "10", "2a", "2", "a1", "1x2", "9"));
		labels.sort(new IntegerCompator());
		assertEquals(List.of("1x2", "2", "2a", "9", "10", "a1", "unknown"), labels);
	}
}
