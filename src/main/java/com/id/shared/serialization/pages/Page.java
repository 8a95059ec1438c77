/*
 * Encodes typed values into a page-sized byte array and decodes them again, either from an
 * in-memory array or, when usePageFile is set, straight from the pool's RandomAccessFile at
 * pageOffset. serialize allocates getPageSize bytes, resets the write and read cursors, then runs
 * the subclass's serializeImpl, which fills the array through the put methods. deserialize stores
 * the array, start offset and limit, resets the cursors, runs deserializeImpl, and then drops the
 * array unless told to keep it. Most puts raise lastFreeOffset to the end of what they wrote,
 * while most gets check readLimit and move a per-thread read cursor forward so that eof and the
 * canRead checks can follow progress.
 */
package com.id.shared.serialization.pages;

import com.id.shared.app.progress.ProgressListener;
import com.id.shared.app.util.TextUtils;

import java.io.RandomAccessFile;
import java.util.Date;

import org.slf4j.LoggerFactory;

public abstract class Page {
	public static final int TYPE_VERSION = 0;
	/**
	 * Set through setPool; it supplies the file, the page's offset in the pool and destroy, and
	 * every method that uses it falls back to null or -1 when it is absent.
	 */
	private transient PagePool pool = null;
	//data variable holds a reference for a page loaded from the file
	//or for the page that will be saved to the file.
	protected transient byte[] data = null;
	/**
	 * High-water mark of written bytes. Puts index data directly, so this counts from the start of
	 * data and ignores localOffset.
	 */
	private transient int lastFreeOffset = 0;
	/**
	 * One cursor per thread, created lazily by getLastReadOffsetHolder. The resets in serialize
	 * and deserialize only touch the calling thread's cursor.
	 */
	private transient ThreadLocal<OffsetHolder> lastReadOffset = new ThreadLocal<>();

	private transient ProgressListener progressListener = null;
	//Indicates whether data is released after deserialization
	private boolean deleteDataAsDeserialization=true;
	/**
	 * File position of the page; only read when usePageFile is true.
	 */
	protected int pageOffset=0;
	/**
	 * Start of this page inside data. In-memory reads add it to the page-relative offset.
	 */
	protected int localOffset=0;
	/**
	 * Bound compared against page-relative end offsets, so it acts as a byte count from
	 * localOffset; deserialize(byte[]) sets it to the whole array length.
	 */
	protected int readLimit = 0;
	private boolean usePageFile = false;
	
	private static class OffsetHolderImpl implements OffsetHolder{
		int offset = 0;
		@Override
		public int getOffset(){
			return offset;
		}
		@Override
		public void setOffset(int offset){
			this.offset = offset;
		}
	}

	public Page(){
		pool = null;
	}

	/**
	 * A new array is allocated on every call. It stays in data, so getData returns the same array
	 * afterwards.
	 */
	public final byte[] serialize(){
		data = new byte[getPageSize()];
		lastFreeOffset = 0;
		setLastReadOffset(0);
		serializeImpl();
		return data;
	}

	public final void deserialize(byte[] data){
		deserialize(data, 0, data.length);
	}

	/**
	 * data must be assigned before deserializeImpl runs because every in-memory getter reads it.
	 * It is released only after decoding.
	 */
	public final void deserialize(byte[] data, int offset, int readLimit){
		this.data = data;
		this.localOffset = offset;
		this.readLimit = readLimit;
		setLastReadOffset(0);
		lastFreeOffset = 0;
		deserializeImpl();
		if (deleteDataAsDeserialization) {
			this.data = null;
		}
	}
	//Implementations of this method fill the data field.
	protected abstract void serializeImpl();

	//Implementations of this method use data field as it has been set.
	protected abstract void deserializeImpl();

	public abstract int getPageSize();

	/**
	 * @return type of page
	 */
	public abstract byte type();

	public PagePool getPool(){
		return pool;
	}

	public int getLastFreeOffset(){
		return lastFreeOffset;
	}

	//If not enough space in data to put string, than returns false
	public boolean putString(int offset, String str){
		int strLength = str.length();
		boolean put = putInteger(offset, strLength);
		if (!put) {
			return false;
		}
		offset+=4;
		if (lastFreeOffset<offset+strLength) {
			lastFreeOffset=offset+strLength;
		}
		put = SerializeUtils.putString(data, offset, str);
		return put;
	}

	public String getString(int offset){
		return getString(getLastReadOffsetHolder(), offset);
	}
	
	/**
	 * Reads the length prefix, then the body at offset+4. The result is null when the prefix
	 * itself would pass readLimit.
	 */
	public String getString(OffsetHolder offsetHolder, int offset){
		Integer strLength = getInteger(offsetHolder, offset);
		if (strLength == null) {
			return null;
		}
		String res = getString(offsetHolder, offset + 4, strLength);
		return res;
	}

	public void setLastReadOffset(int lastReadOffset){
		getLastReadOffsetHolder().setOffset(lastReadOffset);
	}

	public int getLastReadOffset(){
		return getLastReadOffsetHolder().getOffset();
	}

	/**
	 * Lazily gives each thread its own holder, so concurrent readers do not share a cursor.
	 */
	public OffsetHolder getLastReadOffsetHolder(){
		OffsetHolder res = lastReadOffset.get();
		if(res==null){
			res = new OffsetHolderImpl();
			lastReadOffset.set(res);
		}
		return res;
	}

	public String getString(int offset, int strLength){
		return getString(getLastReadOffsetHolder(), offset, strLength);
	}
	
	public String getString(OffsetHolder offsetHolder, int offset, int strLength){
		// Returns null when the body would end past readLimit. The cursor below only moves
		// forward, so reading an earlier field does not rewind it.
		if (offset+strLength>readLimit) {
			return null;
		}
		if(offsetHolder.getOffset()<offset+strLength){
			offsetHolder.setOffset(offset+strLength);
		}
		// The file branch passes pageOffset and the page-relative offset separately, while the
		// memory branch adds localOffset itself.
		return usePageFile?
				SerializeUtils.getString(this.getRandomAccessFile(), pageOffset, offset,
						strLength):
				SerializeUtils.getString(data, localOffset+offset,strLength);
	}

	public int getUnicodeStringLength(String str){
		return SerializeUtils.getUnicodeStringLength(str);
	}
	//Typical use: size = p.getUnicodeStringLength(str); inputoffset+=size
	public boolean putUnicodeString(int offset, String str){
		int length = getUnicodeStringLength(str);
		if (lastFreeOffset<offset+length) {
			lastFreeOffset=offset+length;
		}
		return SerializeUtils.putUnicodeString(data, offset, str);
	}

	public String getUnicodeString(int offset){
		return getUnicodeString(getLastReadOffsetHolder(), offset);
	}

	/**
	 * Unlike the other getters, this sets the cursor outright rather than raising it. The end is
	 * found by re-measuring the encoded length of the decoded string.
	 */
	public String getUnicodeString(OffsetHolder offsetHolder, int offset){
		String res =usePageFile?
				SerializeUtils.getUnicodeString(this.getRandomAccessFile(), pageOffset, offset):
				SerializeUtils.getUnicodeString(data, localOffset+offset);
		offsetHolder.setOffset(offset+getUnicodeStringLength(res));
		return res;
	}
	
	/**
	 * Reserves length+4 bytes, which matches the offset+length+4 cursor that getByteArray sets
	 * after a read.
	 */
	public boolean putByteArray(int offset, byte[] byteArray){
		int length = byteArray.length;
		if (lastFreeOffset<offset+length+4) {
			lastFreeOffset=offset+length+4;
		}
		return SerializeUtils.putByteArray(data, offset, byteArray);
	}


	public byte[] getByteArray(int offset){
		return getByteArray(getLastReadOffsetHolder(), offset);
	}

	/**
	 * A 6-byte array at offset 20 leaves the cursor at 30. A null result still advances the cursor
	 * past the 4-byte header.
	 */
	public byte[] getByteArray(OffsetHolder offsetHolder, int offset){
		if (offset+4>readLimit) {
			return null;
		}
		byte[] res = usePageFile?
				SerializeUtils.getByteArray(this.getRandomAccessFile(), this.pageOffset, offset,
						readLimit, getPool().getPageFile()):
				SerializeUtils.getByteArray(data, offset+localOffset, readLimit);
		if(res==null){
			offsetHolder.setOffset(offset+4);
		}else{
			offsetHolder.setOffset(offset+res.length+4);
		}
		return res;
	}

	public boolean putInteger(int offset, int integer){
		if (lastFreeOffset<offset+4) {
			lastFreeOffset=offset+4;
		}
		return SerializeUtils.putInteger(data, offset, integer);
	}

	public Integer getInteger(int offset){
		return getInteger(getLastReadOffsetHolder(), offset);
	}

	/**
	 * With readLimit 12, offset 8 ends exactly at 12 and is read, while offset 9 returns null.
	 */
	public Integer getInteger(OffsetHolder offsetHolder, int offset){
		if (offset+4>readLimit) {
			return null;
		}
		if(offsetHolder.getOffset()<offset+4){
			offsetHolder.setOffset(offset+4);
		}
		return usePageFile?
				SerializeUtils.getInteger(this.getRandomAccessFile(), this.pageOffset, offset):
				SerializeUtils.getInteger(data, offset+localOffset);
	}

	//Value is stored as the int bits of the float.
	public boolean putFloat(int offset, float floatInteger){
		if (lastFreeOffset<offset+4) {
			lastFreeOffset=offset+4;
		}
		int intBits = Float.floatToIntBits(floatInteger);
		boolean res = SerializeUtils.putInteger(data, offset, intBits);
		return res;
	}

	public Float getFloat(int offset){
		return getFloat(getLastReadOffsetHolder(), offset);
	}
	
	public Float getFloat(OffsetHolder offsetHolder, int offset){
		if (offset+4>readLimit) {
			return null;
		}
		if(offsetHolder.getOffset()<offset+4){
			offsetHolder.setOffset(offset+4);
		}
		Integer intBits = usePageFile?
				SerializeUtils.getInteger(this.getRandomAccessFile(), this.pageOffset, offset):
				SerializeUtils.getInteger(data, offset+localOffset);
		// A null from SerializeUtils stays null instead of becoming a float.
		return intBits==null? null: Float.intBitsToFloat(intBits);
	}

	//Value is stored as an integer: 1 for true, 0 for false.
	public boolean putBoolean(int offset, boolean b){
		if (lastFreeOffset<offset+4) {
			lastFreeOffset=offset+4;
		}
		int val=b?1:0;
		return  SerializeUtils.putInteger(data, offset, val);
	}

	/**
	 * Past readLimit it yields false rather than null, so a missing field reads as false. Any
	 * positive stored value counts as true. Only the thread-local cursor is used.
	 */
	public boolean getBoolean(int offset){
		if (offset+4>readLimit) {
			return false;
		}
		if(getLastReadOffset()<offset+4){
			setLastReadOffset(offset+4);
		}
		int val =usePageFile?
				SerializeUtils.getInteger(this.getRandomAccessFile(), this.pageOffset, offset):
				SerializeUtils.getInteger(data, offset+localOffset);
		return val>0;
	}

	//If not enough space in data to put long, than returns false
	public boolean putLong(int offset, long longWord){
		if (lastFreeOffset<offset+8) {
			lastFreeOffset=offset+8;
		}
		return SerializeUtils.putLong(data, offset, longWord);
	}

	public Long getLong(int offset){
		return getLong(getLastReadOffsetHolder(), offset);
	}
	
	public Long getLong(OffsetHolder offsetHolder, int offset){
		if (offset+8>readLimit) {
			return null;
		}
		if(offsetHolder.getOffset()<offset+8){
			offsetHolder.setOffset(offset+8);
		}
		return usePageFile?
				SerializeUtils.getLong(this.getRandomAccessFile(), this.pageOffset, offset):
				SerializeUtils.getLong(data, offset+localOffset);
	}

	/**
	 * Assigns lastFreeOffset outright, so it can lower it. A null or empty array reserves only the
	 * 4-byte count; three values at offset 0 give 16.
	 */
	public boolean putIntegerArray(int offset, int[] values) {
		boolean res = SerializeUtils.putIntegerArray(data, offset, values);
		if (values == null || values.length == 0) {
			lastFreeOffset = offset + 4;
		} else {
			lastFreeOffset = offset + 4 + values.length * 4;
		}
		return res;
	}

	/**
	 * Unlike the other getters, this logs an error before returning null past the limit. The
	 * cursor then mirrors putIntegerArray's count-plus-values layout.
	 */
	public Integer[] getIntegerArray(int offset) {
		if (offset + 4 > readLimit) {
			LoggerFactory.getLogger(getClass()).error("Read limit " + readLimit + " violated");
			return null;
		}
		Integer[] res =usePageFile?
				SerializeUtils.getIntegerArray(this.getRandomAccessFile(), this.pageOffset, offset, readLimit):
				SerializeUtils.getIntegerArray(data, offset+localOffset, readLimit);
		if (res == null) {
			setLastReadOffset(offset+4);
		} else {
			setLastReadOffset(offset + 4 + 4*res.length);
		}
		return res;
	}

	public int[] getIntArray(Integer[] values) {
		return SerializeUtils.getIntArray(values);
	}

	/**
	 * An 8-byte header is reserved even for null or empty input. Two values at offset 0 give 24.
	 */
	public boolean putLongArray(int offset, long[] values) {
		boolean res = SerializeUtils.putLongArray(data, offset, values);
		if (values == null || values.length == 0) {
			lastFreeOffset = offset + 8;
		} else {
			lastFreeOffset = offset + 8 + values.length * 8;
		}
		return res;
	}

	/**
	 * Only 4 bytes are checked before reading, but the cursor advances by the 8-byte header used
	 * in putLongArray.
	 */
	public Long[] getLongArray(int offset) {
		if (offset + 4 > readLimit) {
			return null;
		}
		Long[] res =usePageFile?
				SerializeUtils.getLongArray(this.getRandomAccessFile(), this.pageOffset, offset, readLimit):
				SerializeUtils.getLongArray(data, offset+localOffset, readLimit);
		if (res == null || res.length == 0) {
			setLastReadOffset(offset + 8);
		} else {
			setLastReadOffset(offset + 8 + res.length * 8);
		}
		return res;
	}

	public long[] getLongArray(Long[] values) {
		return SerializeUtils.getLongArray(values);
	}

	public Date getTimeStamp(int offset) {
		return getTimeStamp(getLastReadOffsetHolder(), offset);
	}
	
	/**
	 * An empty string, which putTimeStamp writes for null, decodes back to null.
	 */
	public Date getTimeStamp(OffsetHolder offsetHolder, int offset) {
		String str = getString(offsetHolder, offset);
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		return SerializeUtils.parseTimeStamp(str);
	}

	/**
	 * A null date or a failed format still writes a length-prefixed empty string, so later fields
	 * keep their offsets.
	 */
	public boolean putTimeStamp(int offset, Date timeStamp){
		if(timeStamp==null){
			return putString(offset, "");
		}
		String str = SerializeUtils.formatTimeStamp(timeStamp);
		return str != null ? putString(offset, str) : putString(offset, "");
	}

	/**
	 * These checks use the calling thread's cursor, so they reflect only that thread's reads.
	 */
	public boolean canReadLong(){
		return (getLastReadOffset() + 8 <= readLimit);
	}

	public boolean canReadInteger(){
		return (getLastReadOffset() + 4 <= readLimit);
	}
	
	public boolean eof(){
		return getLastReadOffset()>=readLimit;
	}

	public void setPool(PagePool pool){
		this.pool = pool;
	}

	/**
	 * Returns -1 once deserialize has released data, or before anything was loaded.
	 */
	public int getLoadedPageSize(){
		return data!=null?data.length:-1;
	}

	//Returns offset of this page from the pool origin
	public int getOffset(){
		// Returns -1 when no pool is set.
		return pool != null? pool.getOffset(this):-1;
	}

	//Returns serialized data of this page.
	public byte[] getData(){
		return data;
	}

	public ProgressListener getProgressListener(){
		return progressListener;
	}

	public void setProgressListener(ProgressListener progressListener){
		this.progressListener = progressListener;
	}

	//Indicates whether data is released after deserialization
	public boolean isDeleteDataAsDeserialization(){
		return deleteDataAsDeserialization;
	}

	/**
	 * Indicates whether data is released after deserialization
	 */
	public void setDeleteDataAsDeserialization(
			boolean deleteDataAsDeserialization){
		this.deleteDataAsDeserialization = deleteDataAsDeserialization;
	}

	public int getPageOffset(){
		return pageOffset;
	}

	public void setPageOffset(int pageOffset){
		this.pageOffset = pageOffset;
	}

	public int getReadLimit(){
		return readLimit;
	}

	public void setReadLimit(int readLimit){
		this.readLimit = readLimit;
	}
	
	public RandomAccessFile getRandomAccessFile(){
		return pool==null?null:pool.getRandomAccessFile();
	}

	public boolean isUsePageFile() {
		return usePageFile;
	}

	public void setUsePageFile(boolean usePageFile) {
		this.usePageFile = usePageFile;
	}

	/**
	 * Passes the call on to the pool and does nothing when no pool is set.
	 */
	public void destroy() {
		if (pool != null) {
			pool.destroy();
		}
	}
}
