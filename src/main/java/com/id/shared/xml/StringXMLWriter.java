/*
 * StringXMLWriter directs the base XML writer into an in-memory StringWriter and exposes that
 * writer's live buffer, which reflects whatever has been written so far.
 */
package com.id.shared.xml;

import java.io.StringWriter;

public class StringXMLWriter extends AbstractXMLWriter {
	private StringWriter writer = new StringWriter();

	public StringXMLWriter(final String encoding) throws Exception {
		init(this.writer, encoding);
	}

	public StringBuffer getStringBuffer() {
		return this.writer.getBuffer();
	}

}
