/*
 * Exercises AbstractXMLReader as a pull reader that starts on the root element. Opened on a file
 * path, the same document is read plain, gzip- and xz-compressed. ${name} placeholders are
 * resolved from Properties that may refer to each other, and progress is reported in bytes of the
 * file on disk. next, skipTag and toStartTag move the reader, while getText, getElementData and
 * getElementText read content. Two tests read from a StringReader: one copies an element into DOM
 * with getDOMElement and continues after it, the other keeps attribute namespaces apart.
 */
package com.id.shared.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

import com.id.shared.app.progress.ProgressListener;

class AbstractXMLReaderTest
{
	/**
	 * The root carries a placeholder attribute, and its text mixes a placeholder, non-ASCII
	 * letters and a nested <b> element before the <wert> sibling.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<befund id=\"${nr}\"><text>Hallo ${wer}, Größe <b>fett</b></text><wert>5</wert></befund>\n";

	@TempDir
	Path dir;

	@Test
	void readsPlainGzAndXzFilesResolvingPlaceholdersAndReportingProgress() throws Exception
	{
		byte[] bytes = XML.getBytes(StandardCharsets.UTF_8);
		Path plain = Files.write(dir.resolve("b.xml"), bytes);
		Path gz = dir.resolve("b.xml.gz");
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz.toFile()))) {
			out.write(bytes);
		}
		// The upper-case name must be read exactly like the other two files.
		Path xz = dir.resolve("b.XML.XZ");
		try (OutputStream out = new XZOutputStream(new FileOutputStream(xz.toFile()), new LZMA2Options())) {
			out.write(bytes);
		}
		Properties properties = new Properties();
		properties.setProperty("nr", "42");
		// wer refers to titel, so resolution nests: ${wer} becomes "${titel} Welt" and then "liebe
		// Welt".
		properties.setProperty("wer", "${titel} Welt");
		properties.setProperty("titel", "liebe");

		for (Path file : List.of(plain, gz, xz)) {
			List<Integer> progress = new ArrayList<>();
			// -1 remains if setProgressMax is never called; the array lets the listener write it.
			int[] max = { -1 };
			AbstractXMLReader reader = new AbstractXMLReader(file.toString());
			reader.setProperties(properties);
			reader.setProgressListener(new ProgressListener() {
				public void setProgressMin(int min) { }
				public void setProgressMax(int m) { max[0] = m; }
				public void setProgress(int value) { progress.add(value); }
				public void setMessage(String message) { }
			});
			// Once setProgressListener returns, the maximum is the file's size on disk, which for
			// gz and xz is the compressed size.
			assertEquals(Files.size(file), max[0], file.toString());

			assertEquals("befund", reader.getName());
			// The root counts as level 1.
			assertEquals(1, reader.getLevel());
			assertEquals("42", reader.getAttributes().get("id"));
			reader.next();
			assertEquals("text", reader.getName());
			reader.next();
			// Both calls stop before <b>; getText resolves placeholders, while getElementData
			// returns the raw data.
			assertEquals("Hallo liebe Welt, Größe ", reader.getText());
			assertEquals("Hallo ${wer}, Größe ", reader.getElementData());
			reader.next();
			assertEquals("b", reader.getName());
			// befund is level 1, text level 2 and b level 3.
			assertEquals(3, reader.getLevel());
			// skipTag moves past b's content and leaves the reader on b's end tag.
			reader.skipTag();
			assertTrue(reader.isEndElement());
			reader.next();
			reader.next();
			// toStartTag moves forward to the next start tag, which is wert.
			reader.toStartTag();
			assertEquals("wert", reader.getName());
			assertEquals("5", reader.getElementText());
			// getElementText reads through wert's end tag, so the level drops back to the root's
			// 1.
			assertEquals(1, reader.getLevel());
			reader.close();

			// the compressed bytes were counted; close drives progress to the file size
			assertEquals(Files.size(file), (long) progress.get(progress.size() - 1), file.toString());
		}
	}

	@Test
	void domElementCoversOnlyTheCurrentElementAndReadingGoesOn() throws Exception
	{
		AbstractXMLReader reader = new AbstractXMLReader(new java.io.StringReader(
				"<r><a x=\"1\"><c>eins</c></a><a x=\"2\"/></r>"));
		reader.next();
		org.w3c.dom.Element first = reader.getDOMElement();
		assertEquals("a", first.getTagName());
		assertEquals("eins", first.getTextContent());
		// The copy covers only the current element, so the following a sibling is not part of it.
		assertEquals(0, first.getElementsByTagName("a").getLength());
		// the reader stands on what follows the copied element
		assertTrue(reader.isStartElement());
		assertEquals("a", reader.getName());
		assertEquals("2", reader.getAttributes().get("x"));
	}

	@Test
	void attributesKeepTheirOwnNamespace() throws Exception
	{
		AbstractXMLReader reader = new AbstractXMLReader(new java.io.StringReader(
				"<r xmlns=\"urn:r\" xmlns:p=\"urn:p\" p:k=\"1\"/>"));
		org.xml.sax.helpers.AttributesImpl attributes = reader.getAttributes().getAttributesImpl();
		// The prefixed attribute takes the URI bound to p, not the default namespace urn:r
		// declared on the same element.
		assertEquals("urn:p", attributes.getURI(attributes.getIndex("p:k")));
	}
}
