package com.id.shared.blob;

import java.io.IOException;
import java.io.OutputStream;

/**
 *  RecordReader, specialized for a BlobContainer, handles record based tasks
 * 
 */
public interface RecordReader extends BlobContainer {
	/**
	 * Compares the user provided blob "name" with the internal blob "name" at a specific offset
	 */
	public boolean matchName(long offset, String name) throws IOException;
	/**
	 * Extract one record from a BlobContainer, notifying the caller BEFORE the record will be written to the OutputStream
	 */
	public void extractRecord(long offset, BlobLengthCallback bl, OutputStream blobStream) throws IOException;
	/**
	 * Extract one record from a BlobContainer and notify the caller BEFORE the blob result will be transferred
	 */
	public void extractRecord(long offset, BlobExtractCallback bec) throws IOException;
}
