/*
 * XHTMLConverter wraps JTidy to clean HTML into XHTML, either serialising the result to a file or
 * writer, or returning it as a DOM Document. Each entry point builds a fresh Tidy with XHTML
 * output, no Tidy marker and numeric entities; the variants differ in the DOCTYPE, the XML
 * declaration and the output encoding. A missing input file is printed rather than thrown in the
 * convert methods.
 */
package com.id.shared.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.tidy.Tidy;

public class XHTMLConverter {

	/**
	 * Omits the DOCTYPE and adds a line break before each br in the output.
	 */
	public static void convert(final File input, final File output) {
		Tidy cleanup = new Tidy();

		cleanup.setXHTML(true);
		cleanup.setDocType("omit");
		cleanup.setTidyMark(false);
		cleanup.setNumEntities(true);
		cleanup.setBreakBeforeBR(true);


		try {
			cleanup.parse(new FileInputStream(input), new FileOutputStream(output));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Emits an XML processing instruction and reuses the input encoding for output; a null output
	 * stream means only the DOM is built.
	 */
	public static Document convertToDOM(final File file) throws FileNotFoundException {
		Tidy tidy = new Tidy();
		tidy.setXHTML(true);
		tidy.setTidyMark(false);
		tidy.setNumEntities(true);
		tidy.setXmlPi(true);
		tidy.setOutputEncoding(tidy.getInputEncoding());
		return tidy.parseDOM(new FileInputStream(file), null);
	}

	/**
	 * The string is turned into bytes with the given encoding before Tidy parses it.
	 */
	public static Document convertToDOM(final String html, final String encoding) throws FileNotFoundException, UnsupportedEncodingException {
		Tidy tidy = new Tidy();
		tidy.setXHTML(true);
		tidy.setDocType("omit");
		tidy.setTidyMark(false);
		tidy.setNumEntities(true);
		Document docFrag = tidy.parseDOM(new ByteArrayInputStream(html.getBytes(encoding)), null);
		docFrag.getAttributes();
		return docFrag;
	}

	public static void convert(final File input, final Writer output) {
		Tidy cleanup = new Tidy();

		cleanup.setXHTML(true);
		cleanup.setDocType("omit");
		cleanup.setTidyMark(false);
		cleanup.setNumEntities(true);
		cleanup.setXmlPi(true);
		cleanup.setOutputEncoding(cleanup.getInputEncoding());


		try {
			cleanup.parse(new FileInputStream(input), output);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void main(final String[] args) {
		// Expects the input path as the first argument and the output path as the second.
		convert(new File(args[0]), new File(args[1]));
	}

}
