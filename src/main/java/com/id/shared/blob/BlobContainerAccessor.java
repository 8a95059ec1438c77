/*
 * Writes and reads a single-file blob container: a fixed header, then records that each hold a
 * deleted flag, a name, a length and the raw bytes, then an index built by an implementation from
 * BlobContainerIndexFactory. create lays down the header with initBlobContainer, appends each file
 * with addBlob, patches the record count, then re-reads the header with readMetaData and hands it
 * to the default index to build. Every read entry point opens the file, validates magic and
 * version through readMetaData, and checks that an index offset and a known index type are
 * recorded. It then wraps the open file in InternalBlobContainer so the index can locate and
 * extract records through this class's record helpers. Apart from the argument checks, the public
 * methods log I/O errors instead of throwing them, and report failure as a null result or a length
 * of -1 to the callback.
 */
package com.id.shared.blob;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Main blob container API class. */
public class BlobContainerAccessor {
	
	/**
	 * Format version written into every header. readMetaData refuses a higher major, an equal
	 * major with a higher minor, or a lower major, so a 1.2 file is still read while 1.4, 2.0 and
	 * 0.9 are refused.
	 */
	public static final short CONTAINER_MINOR_VERSION = 3;
	public static final short CONTAINER_MAJOR_VERSION = 1;
	
	private static final Logger logger = LoggerFactory.getLogger(BlobContainerAccessor.class);
	
	/**
	 * Eight ASCII bytes at offset 0 that mark the container; readMetaData compares them byte for
	 * byte before reading any other field.
	 */
	protected static final String MAGIC_STRING = "*IDBLOB*";
	/**
	 * Chunk size for both copy methods.
	 */
	protected static final int BUF_SIZE = 8192;

	/**
	 * Writes the header at offset 0 and returns a map from field name to that field's offset, so
	 * later steps can patch a field in place. With an empty data version string and comment, the
	 * fields start at 0, 8, 16, 18, 20, 28, 36, 44, 48 and 56, then creationDate at 58,
	 * changedDate at 66 and creator at 74, and records start at 76. Null strings are written as
	 * empty, and the file pointer is left at the record start.
	 */
	protected Map<String, Long> initBlobContainer(final RandomAccessFile blobFile,
			final String dataVersionStr, final long dataVersion, final String comment) throws IOException {
		Map<String, Long> blockMap = new HashMap<String, Long>();
		
		blobFile.seek(0);
		blockMap.put("magicString", blobFile.getFilePointer());
		blobFile.write(MAGIC_STRING.getBytes("ASCII"));

		blockMap.put("recStartPointer", blobFile.getFilePointer());
		blobFile.writeLong(0L); // start pointer - updated at the end of this method
		
		blockMap.put("containerVersionMajor", blobFile.getFilePointer());
		blobFile.writeShort(CONTAINER_MAJOR_VERSION);

		blockMap.put("containerVersionMinor", blobFile.getFilePointer());
		blobFile.writeShort(CONTAINER_MINOR_VERSION);

		blockMap.put("totalRecs", blobFile.getFilePointer());
		blobFile.writeLong(0L); // total recs - to be updated at the end of the container creation

		blockMap.put("deletedRecs", blobFile.getFilePointer());
		blobFile.writeLong(0L); // deleted recs
		
		blockMap.put("indexOffset", blobFile.getFilePointer());
		blobFile.writeLong(0L); // region3 start pointer - to be updated at the end

		blockMap.put("indexType", blobFile.getFilePointer());
		blobFile.writeInt(BlobContainerIndex.INDEX_TYPE_NONE); // Currently NO index type
		
		blockMap.put("dataVersion", blobFile.getFilePointer());
		blobFile.writeLong(dataVersion);
		
		blockMap.put("dataVersionStr", blobFile.getFilePointer());
		blobFile.writeUTF(dataVersionStr == null ? "" : dataVersionStr);

		blockMap.put("creationDate", blobFile.getFilePointer());
		// Creation and change dates get the same millisecond timestamp.
		long now = new Date().getTime();
		blobFile.writeLong(now);

		blockMap.put("changedDate", blobFile.getFilePointer());
		blobFile.writeLong(now);
		
		blockMap.put("creator", blobFile.getFilePointer());
		blobFile.writeUTF(comment == null ? "" : comment);

		// Set correct start file pointer
		long filePointer = blobFile.getFilePointer();
		// The record start depends on the lengths of the two UTF strings, so it is only known now
		// and is back-patched into the slot at offset 8; the seek back to filePointer lets records
		// be appended directly after the header.
		blobFile.seek(blockMap.get("recStartPointer"));
		blobFile.writeLong(filePointer);
		blobFile.seek(filePointer);

		return blockMap;
	}

	/**
	 * Appends one record at the current file pointer: a one-byte deleted flag, the name as
	 * modified UTF-8 with a two-byte length prefix, the four-byte length, then the data. writeUTF
	 * throws UTFDataFormatException for a name whose encoded form exceeds 65535 bytes.
	 */
	protected void addBlob(final RandomAccessFile blobFile, final int len,
							final InputStream is, final String posName) throws IOException {
		blobFile.writeBoolean(false); // deleted flag
		blobFile.writeUTF(posName); // pos. name
		blobFile.writeInt(len); // blob len
		
		// copy reads the stream to its end, so the stream must yield exactly len bytes for later
		// reads of this record to line up with the length field.
		copy(is, blobFile); // write actual data
	}

	/**
	 * Copies everything the stream yields to the file at its current position, in chunks of at
	 * most BUF_SIZE bytes; the stream is not closed here.
	 */
	protected void copy(InputStream is, RandomAccessFile blobFile) throws IOException {
		byte[] buf = new byte[BUF_SIZE];
		int n = 0;
		while((n = is.read(buf)) != -1) {
			blobFile.write(buf, 0, n);
		}
	}
	
	/**
	 * Copies exactly len bytes from the current position in chunks of at most BUF_SIZE, so len
	 * 20000 gives reads of 8192, 8192 and 3616. readFully throws EOFException if the file ends
	 * first, and a len of 0 or below copies nothing.
	 */
	protected void copy(RandomAccessFile blobFile, OutputStream os, final int len) throws IOException {
		byte[] buf = new byte[BUF_SIZE];
		for (int i=len; i > 0;) {
			int n = (i < BUF_SIZE ? i : BUF_SIZE);
			blobFile.readFully(buf, 0, n);
			os.write(buf, 0, n);
			i -= n;
		}
	}

	/**
	 * Patches the totalRecs header field in place and restores the file pointer afterwards, so it
	 * can be called while the pointer sits after the last appended record.
	 */
	protected void writeRecCount(final RandomAccessFile blobFile, final Map<String, Long> blockMap,
							final long recCount) throws IOException {
		// Stores current position of the cursur
		long filePointer = blobFile.getFilePointer();
		
		// Set position of the cursor to the total record count field
		blobFile.seek(blockMap.get("totalRecs").longValue());
		
		// Write number of stored blob files
		blobFile.writeLong(recCount);
		
		// Set position of the cursor back to the saved value
		blobFile.seek(filePointer);
	}
	
	/**
	 * Logs every field name with its header offset, as produced by initBlobContainer.
	 */
	protected void printBlockMap(final Map<String, Long> blockMap) {
		logger.info("BockMap:");
		for (Map.Entry<String, Long> e : blockMap.entrySet()) {
			logger.info(String.format("posName: %s --> %s", e.getKey(), e.getValue()));
		}
	}
	
	/**
	 * Reads and validates the header from offset 0 and leaves the file pointer just after the
	 * creator string, which is where the first record begins. A wrong magic or an unsupported
	 * version throws FileFormatException before any later field is read.
	 */
	protected BlobContainerMetaData readMetaData(RandomAccessFile blobInput) throws IOException {
		blobInput.seek(0);
		
		byte[] magicBytes = MAGIC_STRING.getBytes("ASCII");
		byte[] magicStringRead = new byte[magicBytes.length];
		blobInput.readFully(magicStringRead); // read magic bytes
		
		if (!Arrays.equals(magicBytes, magicStringRead))
			throw new FileFormatException("No ID BLOB file format!");
		
		long recStartPointer = blobInput.readLong();
		short containerMajorVersion = blobInput.readShort();
		short containerMinorVersion = blobInput.readShort();
		
		// Version check
		int versionFlag = 0;
		if (containerMajorVersion > CONTAINER_MAJOR_VERSION ||
				(containerMajorVersion == CONTAINER_MAJOR_VERSION && containerMinorVersion > CONTAINER_MINOR_VERSION))
			versionFlag = 1;
		if (containerMajorVersion < CONTAINER_MAJOR_VERSION)
			versionFlag = -1;
		
		if (versionFlag < 0) {
			throw new FileFormatException(String.format("Cannot handle older file format %d.%d. Expected %d.%d.",
					containerMajorVersion, containerMinorVersion, CONTAINER_MAJOR_VERSION, CONTAINER_MINOR_VERSION));
		} else if (versionFlag > 0) {
			throw new FileFormatException(String.format("Cannot handle newer file format %d.%d. Expected %d.%d.",
					containerMajorVersion, containerMinorVersion, CONTAINER_MAJOR_VERSION, CONTAINER_MINOR_VERSION));
		}
		
		// Each ...Pos is taken after the preceding read, so it holds the offset of the field read
		// next, and is passed on as that field's write offset. For example, recStartPointerPos is 20,
		// where totalRecs starts, and totalRecsPos is 28, where deletedRecs starts.
		long recStartPointerPos = blobInput.getFilePointer();
		long totalRecs = blobInput.readLong();
		long totalRecsPos = blobInput.getFilePointer();
		long deletedRecs = blobInput.readLong();
		long deletedRecsPos = blobInput.getFilePointer();
		long indexOffset = blobInput.readLong();
		long indexOffsetPos = blobInput.getFilePointer();
		int indexType = blobInput.readInt();
		long indexTypePos = blobInput.getFilePointer();
		long dataVersion = blobInput.readLong();
		long dataVersionPos = blobInput.getFilePointer();
		String dataVersionStr = blobInput.readUTF();
		long dataVersionStrPos = blobInput.getFilePointer();
		long creationDate = blobInput.readLong();
		long creationDatePos = blobInput.getFilePointer();
		long changedDate = blobInput.readLong();
		String creationUser = blobInput.readUTF();
		
		BlobContainerMetaDataWriteOffsets writeOffsets = new BlobContainerMetaDataWriteOffsets(
			recStartPointerPos, totalRecsPos, deletedRecsPos, indexOffsetPos, indexTypePos,
				dataVersionPos, dataVersionStrPos, creationDatePos);
		
		return new BlobContainerMetaData(magicStringRead, recStartPointer, containerMajorVersion, containerMinorVersion,
				totalRecs, deletedRecs, indexOffset, indexType, dataVersion, dataVersionStr, creationDate, changedDate, creationUser, writeOffsets);
	}
	
	/**
	 * Creates a blob-container with the name <code>blobFile</code>.
	 * The function is also taking minimum attributes for the new blob container like <code>dataVersionStr</code> string
	 * with data version of the file.
	 * Also a comment can be passed that is stored into the file itself.
	 * The second parameter is an iterator pointing to several files which are stored in the container. The iterator allows to
	 * process even huge amount of files.
	 *
	 * @param blobFile File instance of the resource blob container.
	 * @param fileIt Iterator of the files which should be added the the container.
	 * @param dataVersionStr Textual data version like 2009.03.06-12.01
	 * @param dataVersion Numeric data version as a long value.
	 * @param comment Comment string which indicates the creator of the files or some other usefull data.
	 */
	public void create(final File blobFile, final Iterator<File> fileIt, final String dataVersionStr,
							final long dataVersion, final String comment) {
		// Only these checks throw; I/O failures below are logged and the method returns normally.
		if (blobFile == null) throw new IllegalArgumentException("Parameter blobFile must not be null!");
		if (fileIt == null) throw new IllegalArgumentException("Parameter fileIt must not be null!");
		// An existing container is removed first so the new one is not written over older, longer
		// content, since "rw" mode does not truncate.
		if (blobFile.exists()) {
			logger.info(String.format("Deleting old blob container: %s", blobFile.getPath()));
			blobFile.delete();
		}
		
		RandomAccessFile blobOutput;
		long recCnt = 0;
		try {
			blobOutput = new RandomAccessFile(blobFile, "rw");
		} catch (FileNotFoundException e) {
			logger.error(String.format("Cannot open file %s in read/write mode.", blobFile.getAbsolutePath()), e);
			return;
		}

		try {
			// Init: blobMap contains all position in the blob container for several blocks (regions)
			// total number of records will be updated in writeRecCount
			final Map<String, Long> blobMap = initBlobContainer(blobOutput, dataVersionStr, dataVersion, comment);
			printBlockMap(blobMap);
			
			// Add blobFiles
			while(fileIt.hasNext()) {
				File f = fileIt.next();
				long blobLen = f.length();
				// Each input stream is closed in the finally block even when addBlob fails, before
				// the IOException reaches the outer handler.
				InputStream blobInput = new BufferedInputStream(new FileInputStream(f));
				try {
					addBlob(blobOutput, (int)blobLen, blobInput, f.getName());
				} finally {
					blobInput.close();
				}
				// recCnt counts only fully written records, and is the value patched into
				// totalRecs.
				++recCnt;
				logger.info(String.format("[%d]: %s", recCnt, f.getName()));
			}
			
			// The count must be patched before readMetaData, because readMetaData re-reads
			// totalRecs from the file and the index receives that metadata. readMetaData also
			// moves the file pointer back to the record start.
			writeRecCount(blobOutput, blobMap, recCnt);
			BlobContainerIndexFactory.getDefaultIndexImpl().createIndex(blobOutput, readMetaData(blobOutput));
		} catch(IOException e) {
			logger.error(String.format("Error while creating blob file %s", blobFile.getAbsolutePath()), e);
		} finally {
			try {
				// Closing in finally releases the file even after an I/O error, which leaves a
				// partial container with only the header fields patched so far.
				blobOutput.close();
			} catch (IOException e) {
				logger.warn(String.format("Error while closing the file %s", blobFile.getAbsolutePath()), e);
			}
		}
		
		// Runs after failures too; blobFile.length() gives the size on disk after the close.
		logger.info(String.format("OK. %d blobs added to blob container %s. %d bytes written.", recCnt, blobFile.getPath(), blobFile.length()));
	}
	
	/**
	 * Streams each named record to the callback through the index. Failures detected from the
	 * header are reported as callback.setLength(-1), an IOException is only logged, and the file
	 * is closed on every path.
	 */
	public void getBlobs(final File blobFile, final Collection<String> names, final BlobExtractCallback callback) {
		if (blobFile == null) throw new IllegalArgumentException("Parameter blobFile must not be null!");
		if (names == null) throw new IllegalArgumentException("Parameter names must not be null!");
		if (callback == null) throw new IllegalArgumentException("Parameter callback must not be null!");
		
		RandomAccessFile blobInput;
		try {
			blobInput = new RandomAccessFile(blobFile, "r");
		} catch (FileNotFoundException e) {
			logger.error(String.format("Cannot open file %s in read mode.", blobFile.getAbsolutePath()), e);
			return;
		}

		try {
			BlobContainerMetaData meta = readMetaData(blobInput);
			// An index offset of zero means no index region was recorded after the records, so
			// nothing can be looked up.
			if (meta.getIndexOffset() == 0) {
				// No third block found: file corrupt!
				logger.error(String.format("Blob file %s corrupt. No region 3 found for index.", blobFile.getAbsolutePath()));
				callback.setLength(-1);
				return;
			} else if (meta.getIndexType() == BlobContainerIndex.INDEX_TYPE_NONE) {
				logger.error(String.format("Blob file %s corrupt. Index damaged.", blobFile.getAbsolutePath()));
				callback.setLength(-1);
				return;
			}
			
			// getIndexImpl returns null for any type other than the hash table, including
			// INDEX_TYPE_BTREE.
			BlobContainerIndex index = BlobContainerIndexFactory.getIndexImpl(meta.getIndexType());
			if (index == null) {
				logger.error(String.format("Blob file %s corrupt. Unknown index type %d", blobFile.getAbsolutePath(), meta.getIndexType()));
				callback.setLength(-1);
				return;
			}
			
			// The wrapper shares blobInput, so the file must stay open until the index call below
			// returns.
			InternalBlobContainer blobContainer = new InternalBlobContainer(blobInput, meta);
			index.getBlobs(blobContainer, names, callback);
		} catch(IOException e) {
			logger.error(String.format("Error while reading from blob file %s", blobFile.getAbsolutePath()), e);
		} finally {
			try {
				blobInput.close();
			} catch (IOException e) {
				logger.error(String.format("Error while closing blob file %s", blobFile.getAbsolutePath()), e);
			}
		}
	}
	
	/**
	 * Same header checks as getBlobs, but extracts one record by name into out; the length goes to
	 * the callback, or -1 on a header failure.
	 */
	public void getBlob(final File blobFile, final String name, final BlobLengthCallback callback, OutputStream out) {
		if (blobFile == null) throw new IllegalArgumentException("Parameter blobFile must not be null!");
		if (name == null) throw new IllegalArgumentException("Parameter name must not be null!");
		if (callback == null) throw new IllegalArgumentException("Parameter callback must not be null!");
		if (out == null) throw new IllegalArgumentException("Parameter out must not be null!");
		
		RandomAccessFile blobInput;
		try {
			blobInput = new RandomAccessFile(blobFile, "r");
		} catch (FileNotFoundException e) {
			logger.error(String.format("Cannot open file %s in read mode.", blobFile.getAbsolutePath()), e);
			return;
		}

		try {
			BlobContainerMetaData meta = readMetaData(blobInput);
			if (meta.getIndexOffset() == 0) {
				// No third block found: file corrupt!
				logger.error(String.format("Blob file %s corrupt. No region 3 found for index.", blobFile.getAbsolutePath()));
				callback.setLength(-1);
				return;
			} else if (meta.getIndexType() == BlobContainerIndex.INDEX_TYPE_NONE) {
				logger.error(String.format("Blob file %s corrupt. Index damaged.", blobFile.getAbsolutePath()));
				callback.setLength(-1);
				return;
			}
			
			BlobContainerIndex index = BlobContainerIndexFactory.getIndexImpl(meta.getIndexType());
			if (index == null) {
				logger.error(String.format("Blob file %s corrupt. Unknown index type %d", blobFile.getAbsolutePath(), meta.getIndexType()));
				callback.setLength(-1);
				return;
			}
			
			InternalBlobContainer blobContainer = new InternalBlobContainer(blobInput, meta);
			index.getBlob(blobContainer, name, callback, out);
		} catch(IOException e) {
			logger.error(String.format("Error while reading from blob file %s", blobFile.getAbsolutePath()), e);
		} finally {
			try {
				blobInput.close();
			} catch (IOException e) {
				logger.error(String.format("Error while closing blob file %s", blobFile.getAbsolutePath()), e);
			}
		}
	}
	
	/**
	 * Returns a stream over one record's data, or null when the record is missing or any step
	 * fails. On success the open file is handed to the returned stream, so closing it is the
	 * caller's job.
	 */
	public InputStream getBlobAsInputStream(final File blobFile, final String name) {
		// Set only once the stream is built; the finally block closes the file unless it was
		// handed over.
		boolean keepOpen = false;
		if (blobFile == null) throw new IllegalArgumentException("Parameter blobFile must not be null!");
		if (name == null) throw new IllegalArgumentException("Parameter name must not be null!");
		
		RandomAccessFile blobInput;
		try {
			blobInput = new RandomAccessFile(blobFile, "r");
		} catch (FileNotFoundException e) {
			logger.error(String.format("Cannot open file %s in read mode.", blobFile.getAbsolutePath()), e);
			return null;
		}

		try {
			BlobContainerMetaData meta = readMetaData(blobInput);
			if (meta.getIndexOffset() == 0) {
				// No third block found: file corrupt!
				logger.error(String.format("Blob file %s corrupt. No region 3 found for index.", blobFile.getAbsolutePath()));
				return null;
			} else if (meta.getIndexType() == BlobContainerIndex.INDEX_TYPE_NONE) {
				logger.error(String.format("Blob file %s corrupt. Index damaged.", blobFile.getAbsolutePath()));
				return null;
			}
			
			BlobContainerIndex index = BlobContainerIndexFactory.getIndexImpl(meta.getIndexType());
			if (index == null) {
				logger.error(String.format("Blob file %s corrupt. Unknown index type %d", blobFile.getAbsolutePath(), meta.getIndexType()));
				return null;
			}
			
			InternalBlobContainer blobContainer = new InternalBlobContainer(blobInput, meta);
			long offset = index.lookup(blobContainer, name);
			// Zero is the index's value for no matching record.
			if (offset == 0) {
				blobInput.close();
				return null;
			}

			blobInput.seek(offset);
			// Skips the deleted flag and the name so the pointer lands on the length field,
			// directly followed by the data.
			blobInput.readBoolean();
			blobInput.readUTF();
			int blobLen = blobInput.readInt();
			InputStream result = new RandomAccessFileRegionInputStream(blobInput, blobLen);
			keepOpen = true;
			return result;
		} catch(IOException e) {
			logger.error(String.format("Error while reading from blob file %s", blobFile.getAbsolutePath()), e);
		} finally {
			if (!keepOpen) {
				try {
					blobInput.close();
				} catch (IOException e) {
					logger.error(String.format("Error while closing blob file %s", blobFile.getAbsolutePath()), e);
				}
			}
		}
		
		// Reached only after an IOException was logged.
		return null;
	}
	
	/**
	 * Opens its own read-only file from the descriptor, seeks to the data start and returns a
	 * stream limited to the recorded length. The file is not closed here but goes with the
	 * returned stream; a null descriptor throws IllegalArgumentException and I/O errors propagate.
	 */
	protected InputStream extractBlob(BlobDescriptor blobDescriptor) throws IOException {
		if (blobDescriptor == null) throw new IllegalArgumentException("Parameter blobDescriptor must not be null!");
		
		RandomAccessFile blobInput = new RandomAccessFile(blobDescriptor.getBlobFile(), "r");
		blobInput.seek(blobDescriptor.getBlobOffset());
		return new RandomAccessFileRegionInputStream(blobInput, blobDescriptor.getBlobLength());
	}
	
	/**
	 * Finds a record by name and returns its position and header values as a BlobDescriptor,
	 * closing the file before returning; null means not found or a logged error. The descriptor
	 * keeps the File, so extractBlob can reopen it later.
	 */
	public BlobDescriptor lookup(final File blobFile, final String name) {
		if (blobFile == null) throw new IllegalArgumentException("Parameter blobFile must not be null!");
		if (name == null) throw new IllegalArgumentException("Parameter name must not be null!");
		
		RandomAccessFile blobInput;
		try {
			blobInput = new RandomAccessFile(blobFile, "r");
		} catch (FileNotFoundException e) {
			logger.error(String.format("Cannot open file %s in read mode.", blobFile.getAbsolutePath()), e);
			return null;
		}

		try {
			BlobContainerMetaData meta = readMetaData(blobInput);
			if (meta.getIndexOffset() == 0) {
				// No third block found: file corrupt!
				logger.error(String.format("Blob file %s corrupt. No region 3 found for index.", blobFile.getAbsolutePath()));
				return null;
			} else if (meta.getIndexType() == BlobContainerIndex.INDEX_TYPE_NONE) {
				logger.error(String.format("Blob file %s corrupt. Index damaged.", blobFile.getAbsolutePath()));
				return null;
			}
			
			BlobContainerIndex index = BlobContainerIndexFactory.getIndexImpl(meta.getIndexType());
			if (index == null) {
				logger.error(String.format("Blob file %s corrupt. Unknown index type %d", blobFile.getAbsolutePath(), meta.getIndexType()));
				return null;
			}
			
			InternalBlobContainer blobContainer = new InternalBlobContainer(blobInput, meta);
			long offset = index.lookup(blobContainer, name);
			if (offset == 0) return null;

			blobInput.seek(offset);
			boolean isDeleted = blobInput.readBoolean();
			String blobName = blobInput.readUTF();
			int blobLen = blobInput.readInt();
			// This is the data offset extractBlob seeks to, while offset stays the record's start.
			long blobOffset = blobInput.getFilePointer(); // saves current position of the BLOB
			
			return new BlobDescriptor(blobFile, isDeleted, offset, blobOffset, blobLen, blobName);
		} catch(IOException e) {
			logger.error(String.format("Error while reading from blob file %s", blobFile.getAbsolutePath()), e);
		} finally {
			try {
				blobInput.close();
			} catch (IOException e) {
				logger.error(String.format("Error while closing blob file %s", blobFile.getAbsolutePath()), e);
			}
		}

		return null;
	}
	
	/**
	 * Both extractRecord overloads seek to a record start, skip the flag and name, report the
	 * length before copying the data, and leave the pointer just after the record.
	 */
	protected void extractRecord(RandomAccessFile blobInput, long offset, BlobLengthCallback callback, OutputStream out) throws IOException {
		blobInput.seek(offset);
		blobInput.readBoolean();
		blobInput.readUTF();
		int blobLen = blobInput.readInt();
		callback.setLength(blobLen);
		copy(blobInput, out, blobLen);
	}
	
	/**
	 * Here the callback supplies the output stream for the record's name; that stream is not
	 * closed here.
	 */
	protected void extractRecord(RandomAccessFile blobInput, long offset, BlobExtractCallback callback) throws IOException {
		blobInput.seek(offset);
		blobInput.readBoolean();
		String blobName = blobInput.readUTF();
		int blobLen = blobInput.readInt();
		callback.setLength(blobLen);
		
		OutputStream out = callback.blobResult(true, blobName);
		copy(blobInput, out, blobLen);
	}
	
	/**
	 * Reads only the record length, leaving the pointer at the data start.
	 */
	protected int extractBlobLen(RandomAccessFile blobInput, long offset) throws IOException {
		blobInput.seek(offset);
		blobInput.readBoolean();
		blobInput.readUTF();
		return blobInput.readInt();
	}
	
	/**
	 * A deleted record never matches, whatever its name; the name comparison is exact and
	 * case-sensitive.
	 */
	protected boolean matchName(RandomAccessFile blobInput, long offset, String name) throws IOException {
		blobInput.seek(offset);
		if (blobInput.readBoolean()) return false; // record is deleted
		return blobInput.readUTF().equals(name);
	}
	
	/**
	 * Binds one open file and its metadata so index implementations can read records through this
	 * class's record layout. All methods share raf's file pointer and each helper seeks to its
	 * offset first, so concurrent calls would move one another's position.
	 */
	private class InternalBlobContainer implements BlobContainer, RecordReader {
		private RandomAccessFile raf;
		private BlobContainerMetaData meta;
		
		InternalBlobContainer(RandomAccessFile raf, BlobContainerMetaData meta) {
			this.raf = raf;
			this.meta = meta;
		}
		
		@Override
		public boolean matchName(long offset, String name) throws IOException {
			return BlobContainerAccessor.this.matchName(raf, offset, name);
		}

		@Override
		public void extractRecord(long offset, BlobLengthCallback callback, OutputStream out) throws IOException {
			BlobContainerAccessor.this.extractRecord(raf, offset, callback, out);
		}

		@Override
		public void extractRecord(long offset, BlobExtractCallback callback) throws IOException {
			BlobContainerAccessor.this.extractRecord(raf, offset, callback);
		}

		/**
		 * Any seek done on the returned file moves the same pointer the record helpers use.
		 */
		@Override
		public RandomAccessFile getRAF() {
			return raf;
		}
		
		@Override
		public BlobContainerMetaData getMeta() {
			return meta;
		}
	}
}
