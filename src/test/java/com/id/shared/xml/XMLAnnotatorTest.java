/*
 * Tests XMLAnnotator, which copies an XML document and inserts markup spans as elements at their
 * offsets in its text content, tags not counted. It also tests PlainTextXmlAnnotator, which wraps
 * plain texts as pages of a generated document with their markups. Further cases read and write a
 * file in the encoding it declares, expect read and write failures as IllegalStateException with
 * the underlying cause, and write HTML spans whose class is the type.
 */
package com.id.shared.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

class XMLAnnotatorTest
{
	@Test
	void putsMarkupSpansIntoTheDocumentAndIntoPlainText() throws Exception
	{
		String xml = "<doc><p>Patient erhielt <b>5 mg</b> Ramipril</p></doc>";
		String text = "Patient erhielt 5 mg Ramipril";
		// "Patient erhielt " is 16 characters, so dose's 16–29 starts inside <b> and crosses b's
		// end at 20, while drug's 21–29 lies wholly after it.
		Markup drug = new Markup(text, 21, 29, "drug", Map.of("atc", "C09AA05"), null);
		Markup dose = new Markup(text, 16, 29, "medication", null, null);
		StringWriter out = new StringWriter();
		// Set.of has no order, so where each tag goes in the output depends on the offsets alone.
		XMLAnnotator annotator = new XMLAnnotator(new StringReader(xml), out, Set.of(drug, dose));
		annotator.run();
		// a span crossing an element's end is closed there and reopened behind it
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><doc><p>Patient erhielt <b><medication>5 mg</medication></b>"
				+ "<medication> <drug atc=\"C09AA05\">Ramipril</drug></medication></p></doc>", out.toString());

		// plain text: one page per text, each with its own markups, the features first
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		String page2 = "Seite zwei Ibu";
		Markup ibu = new Markup(page2, 11, 14, "drug", Map.of("id", "s2"), null);
		// Texts and markup sets pair up by index; the map names a feature and lists span ids, each
		// written as a quotation whose spanRef matches the id attribute of ibu.
		PlainTextXmlAnnotator plain = new PlainTextXmlAnnotator(List.of(text, page2), bytes, List.of(Set.of(drug), Set.of(ibu)), "text",
				Map.of("Analgetika", List.of("s2")));
		// Adds _left and _right attributes with each markup's offsets within its own page.
		plain.setSerializeOffsets(true);
		plain.run();
		// endsWith is used so that whatever comes before the root element is not part of the
		// check.
		assertTrue(bytes.toString(StandardCharsets.UTF_8).endsWith("<root><features><feature><featureName>Analgetika</featureName>"
				+ "<quotation spanRef=\"s2\"/></feature></features><text><page>Patient erhielt 5 mg "
				+ "<drug atc=\"C09AA05\" _left=\"21\" _right=\"29\">Ramipril</drug></page>"
				+ "<page>Seite zwei <drug id=\"s2\" _left=\"11\" _right=\"14\">Ibu</drug></page></text></root>"), bytes.toString(StandardCharsets.UTF_8));
	}

	@Test
	void filesAreReadAndWrittenInTheEncodingTheDocumentDeclares(@TempDir Path dir) throws Exception
	{
		Charset latin1 = Charset.forName("ISO-8859-1");
		Path in = dir.resolve("befund.xml"), out = dir.resolve("out.xml");
		// The document is written in Latin-1 and declares it; the output must keep that
		// declaration and encoding so that ü survives being read back as Latin-1.
		Files.writeString(in, "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><p>Dr. Müller</p>", latin1);
		XMLAnnotator.annotateAdditionalMarkups(in.toFile(), out.toFile(), Set.of(new Markup("Dr. Müller", 4, 10, "treffer", null, null)));
		String written = Files.readString(out, latin1);
		assertTrue(written.contains("encoding=\"ISO-8859-1\""), written);
		assertTrue(written.endsWith("<p>Dr. <treffer>Müller</treffer></p>"), written);
	}

	@Test
	void readAndWriteErrorsFailTheRun()
	{
		Set<Markup> hit = Set.of(new Markup("Dr. Müller", 4, 10, "treffer", null, null));
		// The p element is never closed, so reading fails and the XMLStreamException arrives as
		// the cause.
		IllegalStateException malformed = assertThrows(IllegalStateException.class,
				() -> new XMLAnnotator(new StringReader("<doc><p>Dr. Müller</doc>"), new StringWriter(), hit).run());
		assertInstanceOf(XMLStreamException.class, malformed.getCause());

		// the document is written, but the writer cannot pass it on
		Writer unflushable = new FilterWriter(new StringWriter()) {
			@Override
			public void flush() throws IOException
			{
				throw new IOException("disk full");
			}
		};
		// The writer accepts every character and fails only on flush, so this failure comes from
		// the output side, with a SAXException as the cause.
		IllegalStateException unwritten = assertThrows(IllegalStateException.class,
				() -> new XMLAnnotator(new StringReader("<doc><p>Dr. Müller</p></doc>"), unflushable, hit).run());
		assertInstanceOf(SAXException.class, unwritten.getCause());
	}

	@Test
	void htmlOutputWritesTheTypeAsSpanClass() throws Exception
	{
		StringWriter out = new StringWriter();
		XMLAnnotator annotator = new XMLAnnotator(new StringReader("<html><body>Sehr geehrte</body></html>"), out,
				Set.of(new Markup("Sehr geehrte", 0, 4, "gruss", null, null)));
		// The flag is set before run, and the markup's type becomes the span's class attribute.
		annotator.setHtmlOutput(true);
		annotator.run();
		assertTrue(out.toString().contains("<span class=\"gruss\">Sehr</span>"), out.toString());
	}
}
