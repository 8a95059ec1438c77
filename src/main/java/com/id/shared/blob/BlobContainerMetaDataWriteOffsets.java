/*
 * Records the byte positions in the container file of eight header fields, so code can seek to one
 * and overwrite it in place without rewriting the whole header. The package-private constructor
 * fixes the values, and getters read them.
 */
package com.id.shared.blob;

public class BlobContainerMetaDataWriteOffsets {
	
	private long totalRecsWriteOffset;
	private long deletedRecsWriteOffset;
	private long indexOffsetWriteOffset;
	private long indexTypeWriteOffset;
	private long dataVersionWriteOffset;
	private long dataVersionStrWriteOffset;
	private long creationDateWriteOffset;
	private long changedDateWriteOffset;
	
	
	BlobContainerMetaDataWriteOffsets(long totalRecsWriteOffset, long deletedRecsWriteOffset,
			long indexOffsetWriteOffset, long indexTypeWriteOffset, long dataVersionWriteOffset, 
			long dataVersionStrWriteOffset, long creationDateWriteOffset, long changedDateWriteOffset) {
		this.totalRecsWriteOffset = totalRecsWriteOffset;
		this.deletedRecsWriteOffset = deletedRecsWriteOffset;
		this.indexOffsetWriteOffset = indexOffsetWriteOffset;
		this.indexTypeWriteOffset = indexTypeWriteOffset;
		this.dataVersionWriteOffset = dataVersionWriteOffset;
		this.dataVersionStrWriteOffset = dataVersionStrWriteOffset;
		
		this.creationDateWriteOffset = creationDateWriteOffset;
		this.changedDateWriteOffset = changedDateWriteOffset;
	}
	
	public long getTotalRecsWriteOffset() {
		return totalRecsWriteOffset;
	}

	public long getDeletedRecsWriteOffset() {
		return deletedRecsWriteOffset;
	}

	/**
	 * When a new index is appended at the end of the file, its start position is written here as
	 * an 8-byte long.
	 */
	public long getIndexOffsetWriteOffset() {
		return indexOffsetWriteOffset;
	}
	
	/**
	 * Index creation writes the "none" type here first and the hash table type only after every
	 * live record is inserted, so the type stays at none until the table is complete.
	 */
	public long getIndexTypeWriteOffset() {
		return indexTypeWriteOffset;
	}

	public long getDataVersionWriteOffset() {
		return dataVersionWriteOffset;
	}

	public long getDataVersionStrWriteOffset() {
		return dataVersionStrWriteOffset;
	}
	
	public long getCreationDateWriteOffset() {
		return creationDateWriteOffset;
	}

	public long getChangedDateWriteOffset() {
		return changedDateWriteOffset;
	}

}
