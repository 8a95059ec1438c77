/*
 * XHTMLDocument is an XMLDocument that writes its own XML declaration naming the caller's
 * encoding, right after the base document is constructed. The writer-based constructors, and the
 * two-argument path constructor, hand US-ASCII to the base serializer while declaring the caller's
 * encoding. The three-argument path constructor passes the caller's encoding to the base instead.
 * A null encoding suppresses the declaration.
 */
package com.id.shared.xml;

import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class XHTMLDocument extends XMLDocument {

	public XHTMLDocument(final Writer out, final String encoding, final boolean lineFeed) {
		super(out, StandardCharsets.US_ASCII.name(), lineFeed, true);
		writeXmlDeclaration(encoding);
	}

	public XHTMLDocument(final Writer out, final String encoding) {
		this(out, encoding, false);
	}

	public XHTMLDocument(final String targetPath, final String encoding, final boolean lineFeed) {
		super(targetPath, encoding, lineFeed, true);
		writeXmlDeclaration(encoding);
	}

	public XHTMLDocument(final String targetPath, final String encoding) {
		super(targetPath, StandardCharsets.US_ASCII.name(), false, true);
		writeXmlDeclaration(encoding);
	}

	/**
	 * Instance field initializers run once super returns, so this format is ready when the
	 * constructors call writeXmlDeclaration. The trailing separator comes from the platform
	 * line.separator property.
	 */
	private final String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"%s\"?>" + System.getProperty("line.separator");

	private void writeXmlDeclaration(final String encoding) {
		if (encoding == null)
			return;
		// Written as raw text, so the encoding string appears exactly as given.
		xmlSerializer.writeRawText(String.format(this.xmlDeclaration, encoding));
	}
}
