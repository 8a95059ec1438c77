/*
 * Runs XHTMLConverter.main with an input and an output path, then parses the result with a
 * standard DOM parser, which accepts only well-formed XML. The HTML leaves a br and two p elements
 * unclosed and uses a named entity. Both paragraphs and the br must come out as elements, and ü
 * must appear as a numeric reference that an XML parser reads without a DTD.
 */
package com.id.shared.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class XHTMLConverterTest
{
	@Test
	void mainTurnsHtmlWithUnclosedTagsIntoWellFormedXhtml(@TempDir Path dir) throws Exception
	{
		Path in = dir.resolve("in.html");
		Path out = dir.resolve("out.xhtml");
		Files.writeString(in, "<html><head><title>T</title></head><body><p>one<br>two<p>three &uuml;</body></html>");

		XHTMLConverter.main(new String[] { in.toString(), out.toString() });

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out.toFile());
		assertEquals(2, doc.getElementsByTagName("p").getLength());
		assertEquals(1, doc.getElementsByTagName("br").getLength());
		assertTrue(Files.readString(out).contains("&#252;"), "numeric entities");
	}
}
