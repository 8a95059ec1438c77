package com.id.shared.blob;

import java.io.IOException;

/**
 * Exception that is thrown when the file does not have the right
 * format for this library.
 * 
 */
public class FileFormatException extends IOException {

	/**
	 * Extends IOException so callers that handle I/O failures also catch format errors.
	 */
	private static final long serialVersionUID = -495696145657973945L;

	public FileFormatException() {
	}

	public FileFormatException(String message) {
		super(message);
	}

	public FileFormatException(Throwable cause) {
		super(cause);
	}

	public FileFormatException(String message, Throwable cause) {
		super(message, cause);
	}

}
