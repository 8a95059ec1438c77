/*
 * Checks that XMLNormalizer flattens a document into its text with entities decoded and splits it
 * into sections at elements not declared as textflow elements. Declaring b as textflow keeps
 * "Welt" in the first section.
 */
package com.id.shared.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.id.shared.text.Span;

import org.junit.jupiter.api.Test;

class XMLNormalizerTest
{
	@Test
	void textflowElementsStayInsideASectionOthersSplit() throws Exception
	{
		XMLNormalizer normalizer = new XMLNormalizer("<doc><p>Hallo <b>Welt</b> </p><p>Zweiter &amp; letzter</p></doc>");
		normalizer.setTextflowElements(List.of("b"));

		String content = normalizer.getContent();
		// The blank before the first </p> is what separates the paragraphs, giving "Hallo Welt "
		// as 11 characters and then the second paragraph's text.
		assertEquals("Hallo Welt Zweiter & letzter", content);

		List<Span> sections = normalizer.getSections();
		assertEquals(2, sections.size());
		// a section keeps the offsets of its untrimmed text, its content is trimmed
		assertEquals(0, sections.get(0).getLeft());
		assertEquals(11, sections.get(0).getRight());
		assertEquals("Hallo Welt", sections.get(0).getContent());
		assertEquals(11, sections.get(1).getLeft());
		assertEquals(content.length(), sections.get(1).getRight());
		assertEquals("Zweiter & letzter", sections.get(1).getContent());
	}
}
