/*
 * Checks Markup, a typed span over a text, and PriorityMarkup. It covers the sort order, the CSV
 * line, sub-spans and the relations between spans. Markups built with their text can return
 * content and sub-spans, while those built from offsets alone carry only offsets, type and
 * attributes.
 */
package com.id.shared.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class MarkupTest
{
	/**
	 * "5 mg" covers offsets 16 to 20 and "Ramipril" covers 21 to 29.
	 */
	private static final String TEXT = "Patient erhielt 5 mg Ramipril täglich";

	@Test
	void sortsEnclosingSpansFirstAndWritesCsvWithLimitedExcerpt()
	{
		Markup drug = new Markup(TEXT, 21, 29, "drug", null, null);
		Markup dose = new Markup(TEXT, 16, 20, "dose", null, null);
		Markup medication = new Markup(TEXT, 16, 29, "medication", null, null);
		Markup doseValue = new Markup(TEXT, 16, 20, "value", null, null);
		List<Markup> markups = new ArrayList<>(List.of(drug, doseValue, dose, medication));
		// Traced: medication (16–29) comes before dose (16–20) because it is longer, "dose" comes
		// before "value" because it is shorter, and drug starts last, at 21.
		Collections.sort(markups);
		// by left offset, the longer span first, on equal offsets the shorter type name first
		assertEquals(List.of(medication, dose, doseValue, drug), markups);
		// among priority markups a missing type sorts first
		PriorityMarkup typed = new PriorityMarkup(0, 4, "drug", null, 1, null);
		PriorityMarkup untyped = new PriorityMarkup(5, 9, null, null, 1, null);
		// The untyped markup at 5–9 comes before the typed one at 0–4, so here the type decides
		// before the offsets.
		assertEquals(List.of(untyped, typed), List.copyOf(new TreeSet<Markup>(List.of(untyped, typed))));

		Map<String, Object> attrs = new HashMap<>();
		attrs.put("term", "ACE-Hemmer");
		StringBuilder csv = new StringBuilder();
		// The fields are left, right, the term attribute and the covered text, separated by the
		// given character.
		new Markup(TEXT, 21, 29, "drug", attrs, null).writeCSV(csv, ';');
		assertEquals("21;29;ACE-Hemmer;Ramipril", csv.toString());

		String longText = "x".repeat(200);
		csv.setLength(0);
		// Without attributes the term field stays empty; the 200-character content is cut to 80
		// characters, ending in "...".
		new Markup(longText, 0, 200, "long", null, null).writeCSV(csv, ';');
		String excerpt = csv.substring("0;200;;".length());
		assertEquals(80, excerpt.length());
		assertTrue(excerpt.endsWith("..."));
	}

	@Test
	void spanRelations()
	{
		Markup span = new Markup(TEXT, 10, 20, "t", null, null);
		// 10 + 2 gives left 12, and 20 − 3 gives right 17.
		Markup sub = (Markup) span.subSpan(2, -3);
		// a negative relative offset counts back from the end
		assertEquals(12, sub.getLeft());
		assertEquals(17, sub.getRight());
		assertEquals(TEXT.substring(12, 17), sub.getContent());
		// 10 + 8 = 18 lies past 20 − 5 = 15, so no sub-span exists and null is returned.
		assertNull(span.subSpan(8, -5));

		assertTrue(span.contains(sub));
		// A span fully inside another does not count as intersecting; only a partial overlap such
		// as 15–25 does.
		assertFalse(span.intersects(sub));
		Markup crossing = new Markup(TEXT, 15, 25, "t", null, null);
		assertTrue(span.intersects(crossing));
		// spans that only touch do not overlap
		assertFalse(span.overlaps(new Markup(TEXT, 20, 25, "t", null, null)));
		// a span without text follows none
		assertFalse(span.precedes(new Markup(25, 30, "t", null, null)));
		// A right offset below the left one is refused when the markup is built.
		assertThrows(IllegalArgumentException.class, () -> new Markup(5, 4, "t", null, null));
	}
}
