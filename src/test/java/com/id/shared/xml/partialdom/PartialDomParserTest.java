/*
 * Tests PartialDomParser, which parses a SAX input once and calls back on elements that simple
 * paths match, with prefixes resolved through a given map. Element callbacks receive a DOM copy of
 * the match, while start-element callbacks receive the name and attributes at the start tag. abort
 * called from a callback ends the parse and runs the abort callbacks.
 */
package com.id.shared.xml.partialdom;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class PartialDomParserTest
{
	static final String XML = "<m:post xmlns:m=\"urn:mail\"><box><m:from n=\"1\">anna<i>!</i></m:from></box>"
			+ "<other><m:from n=\"2\">bert</m:from></other><m:from n=\"3\">carl</m:from></m:post>";

	@Test
	void callsBackForTheElementsThePathMatchesAndStopsOnAbort() throws Exception
	{
		PartialDomParser parser = new PartialDomParser(new InputSource(new StringReader(XML)));
		List<String> elements = new ArrayList<>();
		List<String> starts = new ArrayList<>();
		// x in the paths is bound to the URI that m has in the document, so matching goes by
		// namespace, not by prefix.
		Map<String, String> ns = Map.of("x", "urn:mail");
		parser.addElementCallback("/x:post/*/x:from", ns, e -> elements.add(e.getAttribute("n") + e.getTextContent()));
		parser.addStartElementCallback("x:from", ns, (name, attributes) -> starts.add(attributes.getValue("n")));
		parser.parse();
		// joker on the middle step; the one-step path matches at any depth
		assertEquals(List.of("1anna!", "2bert"), elements);
		assertEquals(List.of("1", "2", "3"), starts);
		assertFalse(parser.isAborted());

		// The prefix y is absent from the map, so building the predicate fails.
		assertThrows(SimpleXpathPredicate.SimpleXpathPredicateParseException.class, () -> new SimpleXpathPredicate("/y:post", ns));

		PartialDomParser aborting = new PartialDomParser(new InputSource(new StringReader(XML)));
		List<String> seen = new ArrayList<>();
		boolean[] abortCalled = { false };
		aborting.addStartElementCallback(new SimpleXpathPredicate("x:from", ns), (name, attributes) -> {
			seen.add(attributes.getValue("n"));
			// Aborting at the first start tag means only "1" is seen.
			aborting.abort();
		});
		// The callback stores isAborted as it stands when it runs, so true shows the flag is set
		// before abort callbacks fire.
		aborting.addAbortCallback(() -> abortCalled[0] = aborting.isAborted());
		aborting.parse();
		assertEquals(List.of("1"), seen);
		assertTrue(abortCalled[0]);
	}
}
