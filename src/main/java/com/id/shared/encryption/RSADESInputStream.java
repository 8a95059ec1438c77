package com.id.shared.encryption;

import com.id.shared.encryption.rsa.RSAKey;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Would decrypt RSA/DES-encrypted data (the hidden licence data such as the "sn" service file).
 * The scheme is not part of this code base and no decoder is written: every read refuses with an
 * IOException; close() closes the wrapped stream.
 */
public class RSADESInputStream extends FilterInputStream {

	public RSADESInputStream(RSAKey key, InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		throw refusal();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		throw refusal();
	}

	@Override
	public long skip(long n) throws IOException {
		throw refusal();
	}

	static IOException refusal() {
		return new IOException("The RSA/DES encryption scheme is not part of this code base: encrypted data is not read or written");
	}
}
