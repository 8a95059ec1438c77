/*
 * Maps a stored index type code to its implementation; only the hash-table type resolves, every
 * other code yields null.
 */
package com.id.shared.blob;

public class BlobContainerIndexFactory {
	private static final BlobContainerIndex hashTableIndex = new HashTableIndex();
	
	static BlobContainerIndex getDefaultIndexImpl() {
		return hashTableIndex;
	}
	
	static BlobContainerIndex getIndexImpl(int indexType) {
		switch (indexType) {
		case BlobContainerIndex.INDEX_TYPE_HASH_TABLE: return hashTableIndex;
		}
		
		return null;
	}
}
