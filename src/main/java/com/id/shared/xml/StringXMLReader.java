/*
 * StringXMLReader feeds the base XML reader from an in-memory string, converting it to bytes in
 * the given charset each time an input stream is requested; init is called only after both fields
 * are assigned.
 */
package com.id.shared.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StringXMLReader extends AbstractXMLReader {
	private String content;
	private String encoding;

	public StringXMLReader(final String content, final String encoding) throws Exception {
		this.content = content;
		this.encoding = encoding;
		init();
	}

	@Override
	protected InputStream getInputStream() throws UnsupportedEncodingException {
		return new ByteArrayInputStream(this.content.getBytes(this.encoding));
	}

}
