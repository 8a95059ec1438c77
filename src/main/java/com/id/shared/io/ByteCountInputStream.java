package com.id.shared.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This InputStream counts the bytes that are read from any "read" method.
 * The number of byte that have read from any read-method is stored in a counter.
 * Every 'bytes-read' read-method call, increments the byte-count by the number of bytes that
 * the method actually read from the stream.
 * <p>
 * <b>usage:</b>
 * the default usage is to call the constructor of this class and wrap an other source.
 * asynchronous access to the byte-count is not supported, because different InputStreams implements different read-invocation techniques,
 * e.g. interrupting the reading with methods like {@link Object#wait()} and/or {@link Object#notify()}
 * may cause incorrect countings of a BufferedInputStream for example.
 * <p>
 *
 * @see InputStream
 * @see FilterInputStream
 */
public class ByteCountInputStream extends FilterInputStream {

  /**
   * Counts only bytes delivered through read. Skipped bytes are not counted, and bytes read again
   * after reset are counted again.
   */
  private long counter = 0;
  /**
   * True while an outer read is running. FilterInputStream.read(byte[]) calls the overridable
   * read(b, 0, b.length), so without this flag those bytes would be counted twice.
   */
  private boolean reading = false;

  /**
   * Creates a <code>ByteCountInputStream</code>
   * by assigning the argument <code>in</code>
   * to the field <code>this.in</code>(OF {@link FilterInputStream}) so as
   * to remember it for later use.
   *
   * @param in the underlying {@link InputStream} to read from.
   */
  public ByteCountInputStream(InputStream in) {super(in);}

  /**
   * Returns the number of correctly read bytes from this stream.
   *
   * @return the number of correctly read bytes from this stream.
   */
  public long getByteCount() {return counter;}

  /**
   * Reads the next byte of data from this input stream. The value
   * byte is returned as an <code>int</code> in the range
   * <code>0</code> to <code>255</code>. If no byte is available
   * because the end of the stream has been reached, the value
   * <code>-1</code> is returned. This method blocks until input data
   * is available, the end of the stream is detected, or an exception
   * is thrown.
   * <p/>
   * <p> This method
   * simply performs {@link InputStream#read read} and
   * returns the result.
   *
   * @return the next byte of data, or <code>-1</code> if the end of the
   *         stream is reached.
   * @throws java.io.IOException if an I/O error occurs.
   * @see ByteCountInputStream#in
   */
  public int read() throws IOException {
    // noe is 1 only for the outermost call. Nested calls neither count nor touch the flag.
    int res, noe = (reading ? 0 : 1);
    reading = true;
    res = super.read();
    // The end-of-stream result -1 is not counted.
    if (res >= 0 && noe == 1) counter++;
    if (noe == 1) reading = false;
    return res;
  }

  /**
   * Reads up to <code>b.length</code> bytes of data from this
   * input stream into an array of bytes.  This method blocks until some
   * input is available.
   * <p/>
   * <p> This method simply performs
   * {@link InputStream#read(byte[])} and returns
   * the result.
   *
   * @param b the buffer into which the data is read.
   * @return the total number of bytes read into the buffer, or
   *         <code>-1</code> if there is no more data because the end of
   *         the stream has been reached.
   * @throws java.io.IOException if an I/O error occurs.
   * @see ByteCountInputStream#read(byte[], int, int)
   */
  public int read(byte[] b) throws IOException {
    int res, noe = (reading ? 0 : 1);
    reading = true;
    res = super.read(b);
    // A result of 0 or -1 adds nothing.
    if (res > 0 && noe == 1) counter += res;
    if (noe == 1) reading = false;
    return res;
  }

  /**
   * Reads up to <code>len</code> bytes of data from this input stream
   * into an array of bytes.  If <code>len</code> is not zero, the method
   * blocks until some input is available; otherwise, no
   * bytes are read and <code>0</code> is returned.
   * <p/>
   * <p> This method simply performs the call
   * {@link InputStream#read(byte[], int, int)} and returns
   * the result.
   *
   * @param b   the buffer into which the data is read.
   * @param off the start offset of the data.
   * @param len the maximum number of bytes to read.
   * @return the total number of bytes read into the buffer, or
   *         <code>-1</code> if there is no more data because the end of
   *         the stream has been reached.
   * @throws java.io.IOException if an I/O error occurs.
   * @see ByteCountInputStream#read(byte[])
   * @see ByteCountInputStream#read()
   */
  public int read(byte[] b, int off, int len) throws IOException {
    int res, noe = (reading ? 0 : 1);
    reading = true;
    res = super.read(b, off, len);
    // Only the bytes actually read are added, not len. Example: len 100 with 40 returned adds 40.
    if (res > 0 && noe == 1) counter += res;
    if (noe == 1) reading = false;
    return res;
  }

}
