/*
 * Holds the header values of a blob container file in fields set once by a package-private
 * constructor and exposed only through getters. Index code uses them to walk and search the file:
 * records run from the record start offset up to the index offset, and an index offset below 1
 * means no index exists yet. A paired write-offsets object gives the file positions of the header
 * fields that can be updated.
 */
package com.id.shared.blob;

import java.util.Date;

/**
 * Class encapsulating the meta-data of a {@link BlobContainer}.
 * 
 */
public class BlobContainerMetaData {
	
	private byte[] magicBytes;
	private long recStartOffset;
	private short containerVersionMajor;
	private short containerVersionMinor;
	private long totalRecs;
	private long deletedRecs;
	private long indexOffset;
	private int indexType;
	private long dataVersion;
	private String dataVersionStr;
	private long creationDate;
	private long changedDate;
	private String creator;
	private BlobContainerMetaDataWriteOffsets writeOffsets;
	
	BlobContainerMetaData(byte[] magicBytes, long recStartOffset, short containerVersionMajor, short containerVersionMinor, long totalRecs, long deletedRecs, long indexOffset, int indexType, long dataVersion, String dataVersionStr, long creationDate, long changedDate, String creator, BlobContainerMetaDataWriteOffsets writeOffsets) {
		this.magicBytes = magicBytes;
		this.recStartOffset = recStartOffset;
		this.containerVersionMajor = containerVersionMajor;
		this.containerVersionMinor = containerVersionMinor;
		this.totalRecs = totalRecs;
		this.deletedRecs = deletedRecs;
		this.indexOffset = indexOffset;
		this.indexType = indexType;
		this.dataVersion = dataVersion;
		this.dataVersionStr = dataVersionStr;
		this.creationDate = creationDate;
		this.changedDate = changedDate;
		this.creator = creator;
		this.writeOffsets = writeOffsets;
	}
	
	public byte[] getMagicBytes() {
		return magicBytes;
	}

	public long getRecStartOffset() {
		return recStartOffset;
	}
	
	public short getContainerVersionMajor() {
		return containerVersionMajor;
	}

	public short getContainerVersionMinor() {
		return containerVersionMinor;
	}

	/**
	 * Includes deleted records; subtracting the deleted count gives the live records, which size
	 * the hash index.
	 */
	public long getTotalRecs() {
		return totalRecs;
	}

	public long getDeletedRecs() {
		return deletedRecs;
	}

	public long getIndexOffset() {
		return indexOffset;
	}
	
	public int getIndexType() {
		return indexType;
	}
	
	public long getDataVersion() {
		return dataVersion;
	}

	public String getDataVersionStr() {
		return dataVersionStr;
	}
	
	/**
	 * Milliseconds value as stored; the Date getters below wrap the same number.
	 */
	public long getCreationDateLong() {
		return creationDate;
	}

	public long getChangedDateLong() {
		return changedDate;
	}

	/**
	 * A new Date is built on each call, so changing the returned object leaves the stored value
	 * untouched.
	 */
	public Date getCreationDate() {
		return new Date(creationDate);
	}
	
	public Date getChangedDate() {
		return new Date(changedDate);
	}

	public String getCreator() {
		return creator;
	}

	/**
	 * Index creation seeks to these positions to rewrite the index offset and index type.
	 */
	public BlobContainerMetaDataWriteOffsets getWriteOffsets() {
		return writeOffsets;
	}

}
