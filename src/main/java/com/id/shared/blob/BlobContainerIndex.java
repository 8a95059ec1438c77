package com.id.shared.blob;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Collection;

public interface BlobContainerIndex {
	/**
	 * Codes stored in the header's indexType field. Readers treat INDEX_TYPE_NONE, which is what a
	 * new header holds, as a missing index.
	 */
	public static final int INDEX_TYPE_NONE = 0;
	public static final int INDEX_TYPE_HASH_TABLE = 1;
	public static final int INDEX_TYPE_BTREE = 2;
	
	/**
	 * Called once all records and the count are written. Readers reject a header whose indexOffset
	 * is still 0 or whose type is still INDEX_TYPE_NONE, so building must set both.
	 */
	void createIndex(RandomAccessFile blobOutput, BlobContainerMetaData meta) throws IOException;
	
	/**
	 * Searches the index for a record with a given name. 
	 * 
	 * @param recordReader must not be null
	 * @param name name of the record; must not be null
	 * @return	returns the offset to the record (region2 offset); if no record found 0
	 * @throws IOException should not be thrown; should be catch by the implementation
	 */
	long lookup(RecordReader recordReader, String name) throws IOException;
	
	/**
	 * Extracts a record with a given name. The record is written into the OutputStream
	 * and its length is reported to the callback.
	 * 
	 * @param recordReader must not be null
	 * @param name name of the record; must not be null
	 * @param callback callback will be called for the reported blob; must not be null
	 * @param out output stream the record is written to
	 * @throws IOException if reading or writing the record fails
	 */
	void getBlob(RecordReader recordReader, String name, BlobLengthCallback callback, OutputStream out) throws IOException;
	
	/**
	 * Searches the index for all records and extracts them to the callback.
	 * 
	 * @param recordReader must not be null
	 * @param names list of names of the records that has to be searched for; must not be null
	 * @param callback callback will be called for each reported blob; must not be null
	 * @throws IOException if reading or writing a record fails
	 */
	void getBlobs(RecordReader recordReader, Collection<String> names, BlobExtractCallback callback) throws IOException;
}
