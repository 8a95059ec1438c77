package com.id.shared.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLDocumentTest
{
	@TempDir
	Path dir;

	@Test
	void writersProduceDocumentsTheReaderReadsBack() throws Exception
	{
		StringXMLWriter writer = new StringXMLWriter("UTF-8");
		writer.beginElement("liste", new XMLAttributes("name", "Ärzte & Co", "leer", null, "steuer", "a\u0001b"));
		writer.comment("zwei");
		writer.writeSimpleValue("eintrag", "a<b");
		writer.endElement("liste");
		writer.close();
		String xml = writer.getStringBuffer().toString();
		assertTrue(xml.startsWith("<?xml"), xml);

		AbstractXMLReader reader = new AbstractXMLReader(new java.io.StringReader(xml));
		XMLAttributes attributes = reader.getAttributes();
		assertEquals("Ärzte & Co", attributes.get("name"));
		assertFalse(attributes.containsKey("leer"));
		// characters XML does not allow become '?'
		assertEquals("a?b", attributes.get("steuer"));
		// put and putAll replace a value already there
		assertEquals("Ärzte & Co", attributes.put("name", "Apotheke"));
		attributes.putAll(Map.of("steuer", "ab", "neu", "1"));
		assertEquals("Apotheke|ab|1", attributes.get("name") + "|" + attributes.get("steuer") + "|" + attributes.get("neu"));
		reader.next();
		reader.toStartTag();
		assertEquals("a<b", reader.getElementText());

		// a file in the encoding named
		Path file = dir.resolve("out.xml");
		try (DefaultFileXMLWriter fileWriter = new DefaultFileXMLWriter(file.toString(), "ISO-8859-1")) {
			fileWriter.writeSimpleValue("größe", "ß");
		}
		String written = Files.readString(file, Charset.forName("ISO-8859-1"));
		assertTrue(written.contains("encoding=\"ISO-8859-1\""), written);
		assertTrue(written.contains("<größe>ß</größe>"), written);
	}

	@Test
	void xhtmlDocumentDeclaresTheEncodingAndEscapesOtherCharacters() throws Exception
	{
		StringWriter out = new StringWriter();
		XHTMLDocument document = new XHTMLDocument(out, "UTF-8");
		document.startDocument();
		document.startElement("p", "class", "x");
		document.elementData("Öl");
		document.endElement("p");
		document.close();
		String html = out.toString();
		assertTrue(html.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), html);
		// written as US-ASCII: characters outside it become references
		assertTrue(html.contains("<p class=\"x\">&#214;l</p>"), html);

		// to a file in the encoding named, with one declaration
		Path file = dir.resolve("out.html");
		XHTMLDocument fileDocument = new XHTMLDocument(file.toString(), "UTF-8", false);
		fileDocument.startDocument();
		fileDocument.startElement("p");
		fileDocument.elementData("Öl");
		fileDocument.endElement("p");
		fileDocument.close();
		AbstractXMLReader reader = new AbstractXMLReader(file.toString());
		assertEquals("Öl", reader.getElementText());
		reader.close();
	}
}
