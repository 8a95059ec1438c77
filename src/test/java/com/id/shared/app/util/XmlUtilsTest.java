package com.id.shared.app.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class XmlUtilsTest {

	/** Saxon-HE, the default factory on this class path, refused the indent attribute. */
	@Test
	void prettyPrintIndents() {
		String xml = XmlUtils.prettyPrint(XmlUtils.asElement("<a><b>x</b></a>"));
		assertTrue(xml.contains("<a>\n  <b>x</b>\n</a>"), xml);
	}
}
