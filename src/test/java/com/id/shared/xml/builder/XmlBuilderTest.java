/*
 * Builds a small document with the fluent XmlBuilder, where withSubElement opens an element, done
 * closes it and build returns the document. It then reads the result back through XmlUtils: an id
 * with a prefix, children by tag, boolean and defaulted attributes, an XPath string, and parsing
 * broken XML.
 */
package com.id.shared.xml.builder;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.id.shared.app.util.XmlUtils;

class XmlBuilderTest
{
	@Test
	void builtDocumentIsReadBackThroughXmlUtils() throws Exception
	{
		XmlBuilder builder = new XmlBuilder();
		Document document = builder.withDocumentElement("rezept")
				.withAttribute("ID", "R17")
				.withSubElement("mittel").withAttribute("aktiv", "wahr").withText("ASS").done()
				.withSubElement("mittel").withAttribute("aktiv", "0").withText("Ibu").done()
				.done()
				.build();
		// build hands the document out and starts a new one
		assertNotSame(document, builder.build());
		// A sub-element opened without a name cannot be closed, so done throws.
		assertThrows(IllegalStateException.class, () -> new XmlBuilder().withDocumentElement("a").withSubElement().done());

		String xml = XmlUtils.toString(document);
		Element root = XmlUtils.asElement(xml);
		// The prefix R is stripped from "R17", leaving 17.
		assertEquals(17L, XmlUtils.getLongId(root, "R"));
		List<Element> mittel = XmlUtils.getChildrenWithTagName(root, "mittel");
		assertEquals(List.of("ASS", "Ibu"), mittel.stream().map(Element::getTextContent).collect(Collectors.toList()));
		// "wahr" reads as true and "0" reads as false.
		assertTrue(XmlUtils.getBooleanAttribute(mittel.get(0), "aktiv", null));
		assertFalse(XmlUtils.getBooleanAttribute(mittel.get(1), "aktiv", null));
		assertEquals("?", XmlUtils.getAttribute(root, "fehlt", "?"));
		assertEquals("Ibu", XmlUtils.getXpathString(XPathFactory.newInstance().newXPath(), xml, "/rezept/mittel[2]"));
		// Input that cannot be parsed gives null instead of throwing.
		assertNull(XmlUtils.asDocument("<kaputt>"));
	}
}
