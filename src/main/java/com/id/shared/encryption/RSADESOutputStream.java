package com.id.shared.encryption;

import com.id.shared.encryption.rsa.RSAKey;

import java.io.FilterOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Would write RSA/DES-encrypted data (the hidden licence data such as the "sn" service file). The
 * scheme is not part of this code base: the stream refuses at once, when it is made, with the
 * IOException of {@link RSADESInputStream} (unchecked, as callers write through a PrintWriter that
 * would swallow it).
 */
public class RSADESOutputStream extends FilterOutputStream {

	public RSADESOutputStream(RSAKey key, OutputStream out) {
		super(out);
		throw new UncheckedIOException(RSADESInputStream.refusal());
	}
}
