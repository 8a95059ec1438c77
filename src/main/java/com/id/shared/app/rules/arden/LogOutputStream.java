/*
 * Turns text written to a stream into WARN log lines, each prefixed with the given class name.
 * Bytes are buffered until a newline, which triggers flush; close flushes whatever remains.
 */
package com.id.shared.app.rules.arden;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogOutputStream extends OutputStream {
	private final ByteArrayOutputStream bos = new ByteArrayOutputStream();
	private static final Logger LOGGER = LoggerFactory.getLogger(LogOutputStream.class);
	private final String clazzName;

	public LogOutputStream(final String clazzName) {
		this.clazzName = clazzName;
	}

	@Override
	public void write(int i) {
		if (i == '\n') {
			flush();
		} else {
			bos.write(i);
		}
	}

	@Override
	public void flush() {
		// Logs even an empty buffer, so closing after a trailing newline emits a line holding only
		// the class name.
		byte[] bytes = bos.toByteArray();
		if (LOGGER.isWarnEnabled()) {
			LOGGER.warn("{}:{}", clazzName, new String(bytes, StandardCharsets.UTF_8));
		}
		bos.reset();
	}

	@Override
	public void close() throws IOException {
		flush();
	}
}
