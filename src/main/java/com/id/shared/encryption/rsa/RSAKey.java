package com.id.shared.encryption.rsa;

import java.text.ParseException;

/**
 * An RSA key in its text form: two alphanumeric parts joined by ':'. Only the form is checked; no
 * key is made here, and nothing in this code base encrypts or decrypts with it (see
 * com.id.shared.encryption.RSADESInputStream).
 */
public class RSAKey {

	private final String first;
	private final String second;

	public RSAKey(String key) throws ParseException {
		int colon = key == null ? -1 : key.indexOf(':');
		if (colon < 0) {
			throw new ParseException("RSA key: missing ':'", 0);
		}
		first = key.substring(0, colon);
		second = key.substring(colon + 1);
		check(first, 0);
		check(second, colon + 1);
	}

	private static void check(String part, int offset) throws ParseException {
		if (part.isEmpty()) {
			throw new ParseException("RSA key: empty part", offset);
		}
		for (int i = 0; i < part.length(); i++) {
			char c = part.charAt(i);
			if (!((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))) {
				throw new ParseException("RSA key: illegal character '" + c + "'", offset + i);
			}
		}
	}
}
