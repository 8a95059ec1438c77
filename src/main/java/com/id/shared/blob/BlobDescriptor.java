/*
 * Describes one blob inside a container file: where its record and bytes lie, its length, its name
 * and its deleted flag. Each getInputStream call hands the descriptor to a new
 * BlobContainerAccessor, which returns a stream of the blob's bytes.
 */
package com.id.shared.blob;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class holding descriptor fields for a blob.
 * 
 */
public class BlobDescriptor {

	private File blobFile;
	private long recordOffset;
	private long blobOffset;
	private int blobLength;
	private String name;
	private boolean deleted;

	/**
	 * The argument order differs from the field order: deleted comes second, right after the file.
	 */
	BlobDescriptor(File blobFile, boolean deleted, long recordOffset, long blobOffset, int blobLength, String name) {
		this.blobFile = blobFile;
		this.recordOffset = recordOffset;
		this.blobLength = blobLength;
		this.name = name;
		this.deleted = deleted;
		this.blobOffset = blobOffset;
	}

	public File getBlobFile() {
		return blobFile;
	}

	public long getRecordOffset() {
		return recordOffset;
	}

	public long getBlobOffset() {
		return blobOffset;
	}

	public int getBlobLength() {
		return blobLength;
	}

	public String getName() {
		return name;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Get hold of the blob bytes through a stream.
	 */
	public InputStream getInputStream() throws IOException {
		BlobContainerAccessor accessor = new BlobContainerAccessor();
		return accessor.extractBlob(this);
	}

}
