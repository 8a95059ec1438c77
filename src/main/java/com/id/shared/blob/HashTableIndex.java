package com.id.shared.blob;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that implements an index into a {@link BlobContainer}. Currently the
 * only index type supported is a hash table.
 * 
 * <pre>
 * Type 1: Hash table
 * A closed hash table with open addressing (double hashing) is used to store long values that are
 * offsets to records. 
 * The size of the hash table is the next prime above "4/3 * (totalRecs - deletedRecs)"
 * 
 * Structure:
 * n: Int // number of slots
 * ... = n Long values (8 bytes each) holding record offsets, 0 marks an empty slot.
 * </pre>
 * 
 */
public class HashTableIndex implements BlobContainerIndex {

	private final static Logger logger = LoggerFactory.getLogger(HashTableIndex.class);

	private static int LONG_SIZE = 8;

	/**
	 * Modified hashcode that is simple and isn't that expensive and isn't as
	 * reversible as the java.lang.String.hashCode()
	 */
	private int modifiedHashCode(String s) {
		int h = 0;
		int len = s.length();
		if (len > 0) {
			// Walks the string from the last character back to the first. This gives a hash that
			// differs from String.hashCode, so h1 and h2 are not tied together.
			for (int k = len - 1; k >= 0; k--) {
				h = 31 * h + s.charAt(k);
			}
		}
		return h;
	}

	/**
	 * Primary hash function, based on java.lang.String.hashCode()
	 */
	private int h1(String s, int n) {
		int h = s.hashCode();
		// Negate negative hash codes before taking the remainder.
		if (h < 0) {
			h = -h;
		}
		return h % n;
	}

	/**
	 * Secondary hash function giving the probe step, based on a hash code that
	 * differs from the one used by the primary hash function
	 */
	private int h2(String s, int n) {
		int h = modifiedHashCode(s);
		// Negate negative hash codes before taking the remainder.
		if (h < 0) {
			h = -h;
		}
		// The step lies in 1..n-1 and is never 0. With a prime n it shares no factor with n, so
		// the probe sequence reaches every slot once in n tries.
		return 1 + h % (n - 1);
	}

	private void hashInsert(RandomAccessFile raf, long dataStartOffset, int n, long recordOffset, String name) throws IOException {
		int h1 = h1(name, n);
		int h2 = h2(name, n);

		// Uses the same probe sequence as hashSearch, so a later search passes through this slot.
		for (int i = 0; i < n; i++) {
			int slot = (h1 + i * h2) % n;
			logger.debug(String.format("Trying slot %d for \"%s\" (i=%d) ...", slot, name, i));
			if (getSlot(raf, dataStartOffset, slot) == 0) {
				logger.debug(String.format("Write slot %d for \"%s\" (i=%d) ...", slot, name, i));
				writeSlot(raf, dataStartOffset, slot, recordOffset);
				return;
			}
		}

		// Not enough space in hash table.
		throw new RuntimeException("hash table overflow");
	}

	/**
	 * Returns 0 when the name is not found. 0 also marks an empty slot, so callers treat any value
	 * below 1 as "not found".
	 */
	protected long hashSearch(RecordReader recordReader, String name) throws IOException {
		RandomAccessFile raf = recordReader.getRAF();
		raf.seek(recordReader.getMeta().getIndexOffset());
		int n = raf.readInt();
		long dataStartOffset = raf.getFilePointer();
		int h1 = h1(name, n);
		int h2 = h2(name, n);

		for (int i = 0; i < n; i++) {
			int slot = (h1 + i * h2) % n;
			logger.debug(String.format("Trying slot %d for \"%s\" (i=%d) ...", slot, name, i));
			long offset = getSlot(raf, dataStartOffset, slot);
			// Inserts always fill the first empty slot on a name's probe sequence, and slots are
			// never cleared. An empty slot therefore ends the search.
			if (offset == 0) {
				// Not found, definitely.
				logger.debug("Not found (1)");
				return 0;
			}
			// Several names can share a probe sequence, so the name stored in the record is
			// compared, not just the hash.
			if (recordReader.matchName(offset, name)) {
				// Found
				return offset;
			}
		}
		// Not found, probably.
		logger.debug("Not found (2)");

		return 0;
	}

	private long getSlot(RandomAccessFile raf, long dataStartOffset, int slot) throws IOException {
		raf.seek(dataStartOffset + slot * LONG_SIZE);
		long offset = raf.readLong();
		return offset;
	}

	private void writeSlot(RandomAccessFile raf, long dataStartOffset, int slot, long offset) throws IOException {
		raf.seek(dataStartOffset + slot * LONG_SIZE);
		raf.writeLong(offset);
	}

	/**
	 * Build the hash table index at the end of the container file.
	 */
	@Override
	public void createIndex(RandomAccessFile raf, BlobContainerMetaData meta) throws IOException {

		// This allows us to build the index if it does not exist first or
		// overwrite an existing one.
		long indexOffset;
		// A new index is added at the current end of the file. A rebuild truncates the old table
		// first and writes in the same place.
		if (meta.getIndexOffset() < 1) {
			logger.info("No index present, creating a new one");
			indexOffset = raf.length();
			raf.seek(meta.getWriteOffsets().getIndexOffsetWriteOffset());
			raf.writeLong(indexOffset);
		} else {
			logger.info("Overwriting existing index");
			indexOffset = meta.getIndexOffset();
			raf.getChannel().truncate(meta.getIndexOffset());
		}

		raf.seek(meta.getWriteOffsets().getIndexTypeWriteOffset());
		// The type stays 0 until the table is complete, so a build that stops partway never looks
		// like a valid hash index.
		raf.writeInt(INDEX_TYPE_NONE);

		// Total amount of records (without deleted records)
		// Factor 4/3 gives a load factor of about 0.75
		long incomplete = (meta.getTotalRecs() - meta.getDeletedRecs()) * 4 / 3;
		// Calculate tablesize based on incomplete
		int n = new BigInteger(Long.toString(incomplete).toString()).nextProbablePrime().intValue();
		logger.info(String.format("Tablesize is %d slots.", n));

		logger.info("Initializing the hash table ...");

		raf.seek(indexOffset);
		raf.writeInt(n);
		long dataStartOffset = raf.getFilePointer();
		for (int i = 0; i < n; i++) {
			raf.writeLong(0);
		}

		// Iterate over the records and insert them into the hash table.
		logger.info("Reading the records ...");
		long recNo = 0;
		// Start at the first record
		long offset = meta.getRecStartOffset();
		// Records lie between recStartOffset and the index. Deleted records are still read so the
		// scan can step past their bytes.
		while (indexOffset > offset) {
			long recordOffset = offset;
			raf.seek(recordOffset);
			boolean deleted = raf.readBoolean();
			String name = raf.readUTF();
			int length = raf.readInt();
			recNo++;
			logger.info(String.format("Rec # %d / deleted: %s / bytes: %d / name: %s", recNo, (deleted) ? "true" : "false", length, name));
			// Skip the blob bytes
			raf.skipBytes(length);
			offset = raf.getFilePointer();
			if (!deleted) {
				hashInsert(raf, dataStartOffset, n, recordOffset, name);
			}
		}

		raf.seek(meta.getWriteOffsets().getIndexTypeWriteOffset());
		raf.writeInt(INDEX_TYPE_HASH_TABLE);
		logger.info("Index created.");
	}

	/**
	 * get Blob from a Blobcontainer and notify the caller immediately
	 */
	@Override
	public void getBlob(RecordReader recordReader, String name, BlobLengthCallback bl, OutputStream blobStream) throws IOException {
		
		long offset = hashSearch(recordReader, name);
		if(offset < 1) {
			// no blob found
			bl.setLength(-1);
		} else {
			recordReader.extractRecord(offset, bl, blobStream);
		}
	}
	/**
	 * get Blobs from a Blobcontainer
	 */
	@Override
	public void getBlobs(RecordReader recordReader, Collection<String> names, BlobExtractCallback bec) throws IOException {
		for (String name : names) {
			long offset = hashSearch(recordReader, name);
			if (offset < 1) {
				// blob not found
				bec.setLength(-1);
				// The callback is told about the miss, and any stream it returns is closed here.
				OutputStream s = bec.blobResult(false, name);
				if (s != null) {
					s.close();
				}
			} else {
				recordReader.extractRecord(offset, bec);
			}
		}
	}
	/**
	 * return the record offset in the BloBContainerFile for a given name
	 */
	@Override
	public long lookup(RecordReader recordReader, String name) throws IOException {
		long offset = hashSearch(recordReader, name);
		return offset;
	}

}
