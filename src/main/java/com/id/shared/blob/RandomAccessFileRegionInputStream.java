package com.id.shared.blob;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile region that can be accessed like an InputStream. This class is used to
 * extract blobs from the container file.
 * 
 */
public class RandomAccessFileRegionInputStream extends InputStream {

	private RandomAccessFile raf;
	private long remainingBytes;

	/**
	 * Construct an input stream from a RandomAccessFile that only provides a region of the underlying
	 * RandomAccessFile (with regionLength bytes).
	 */
	public RandomAccessFileRegionInputStream(RandomAccessFile raf, long regionLength) throws IOException {
		// The region starts at the file's current position, so the caller must seek to it first.
		// This stream then takes ownership of raf.
		this.raf = raf;
		// available between current position and EOF
		long available = raf.length() - raf.getFilePointer();
		remainingBytes = (regionLength <= available) ? regionLength : available;
	}

	@Override
	public int read() throws IOException {
		if (remainingBytes > 0) {
			remainingBytes--;
			return raf.read();
		}
		return -1;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int expLength) throws IOException {
		if (expLength <= 0) {
			return 0;
		}
		if (remainingBytes < 1) {
			return -1;
		}
		// Never reads past the region. Example: with 10 bytes left, a request for 4096 reads 10.
		int realLength = (expLength > remainingBytes) ? (int) remainingBytes : expLength;
		// readFully either fills all realLength bytes or throws.
		raf.readFully(buffer, offset, realLength);
		remainingBytes -= realLength;
		return realLength;
	}

	@Override
	public long skip(long n) throws IOException {
		if (n <= 0) {
			return 0;
		}
		// A skip past the region end just uses up the region. Later reads return -1, so the file
		// position no longer matters.
		if (n > remainingBytes) {
			long rv = remainingBytes;
			remainingBytes = 0;
			return rv;
		}
		long realSkip = raf.skipBytes((int) n);
		remainingBytes -= realSkip;
		return realSkip;
	}

	@Override
	public int available() throws IOException {
		return (int) remainingBytes;
	}

	@Override
	public void close() throws IOException {
		// Closes the underlying RandomAccessFile, so the file cannot be read through raf after
		// this.
		raf.close();
		super.close();
	}

	@Override
	public synchronized void reset() throws IOException {
		throw new IOException("mark/reset not supported");
	}

	@Override
	public boolean markSupported() {
		return false;
	}

}
