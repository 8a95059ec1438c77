package com.id.shared.app.util;

/**
 * A bit number that does not fit the bit field it addresses, e.g. a step number below 0 or
 * beyond the bits of an int flag.
 */
public class BitIndexOutOfBoundsException extends IndexOutOfBoundsException {
	private static final long serialVersionUID = 1L;

	public BitIndexOutOfBoundsException(String message) {
		super(message);
	}
}
