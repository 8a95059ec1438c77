/*
 * Static helpers that write values into byte arrays at caller-chosen positions and read them back,
 * either from a byte array or from a RandomAccessFile at offset + index. Every multi-byte number
 * is big-endian, and strings, byte arrays and number arrays carry a 4-byte length prefix. Number
 * arrays store -1 for null and 0 for empty. Array and byte-array readers take an indexReadLimit
 * that bounds how far they may read. The class also gzips and gunzips whole buffers, formats
 * timestamps as "dd.MM.yy HH:mm" and logs InfoPage fields.
 */
package com.id.shared.serialization.pages;

import com.id.shared.app.util.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static and the class holds no mutable state; the only fields are the timestamp
 * pattern and the logger.
 */
public class SerializeUtils
{
/*------------------------------------------------------------------------------------------------*
 * F I E L D S
 *------------------------------------------------------------------------------------------------*/
  private static final String FORMAT_TIMESTAMP = "dd.MM.yy HH:mm";

  private static final Logger logger = LoggerFactory.getLogger(SerializeUtils.class);

/*------------------------------------------------------------------------------------------------*
 * M E T H O D S
 *------------------------------------------------------------------------------------------------*/
  public static boolean putString(byte[] buffer, int offset, String string)
  {
    // Each char is cast to one byte, so only its low 8 bits survive. No length prefix is written,
    // so a reader must know the length, as getString(buffer, offset, length) does. When offset +
    // length exceeds the buffer, nothing is written and false is returned.
    boolean result = true;

    // Check if string exceeds the avail. space ...
    if ((offset + string.length()) > buffer.length)
      result = false;
    else
    {
      // Put string into buffer ...
      for (int i = 0; i < string.length(); i++)
        buffer[offset + i] = (byte) string.charAt(i);
    }

    return result;
  }

  /**
   * Returns null when the range runs past the buffer end; otherwise the bytes are decoded with the
   * platform default charset.
   */
  public static String getString(byte[] buffer, int offset, int length)
  {
    // Check if string exceeds buffer ...
    if ((offset + length) > buffer.length)
      return null;

    // Read string from buffer ...
    return new String(buffer, offset, length);
  }

  /**
   * Seeks to offset + index and reads exactly size bytes with readFully. A file that ends early
   * throws EOFException, which is rethrown as RuntimeException.
   */
  public static String getString(RandomAccessFile rf, int offset, int index, int size)
  {
    try
    {
      rf.seek(offset + index);

      byte[] buffer = new byte[size];
      rf.readFully(buffer);

      return new String(buffer);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Size in bytes that putUnicodeString takes: the 4-byte prefix plus the UTF-8 bytes. For
   * example, "aö" encodes to 1 + 2 = 3 bytes, so this returns 7.
   */
  public static int getUnicodeStringLength(String string)
  {
    return string.getBytes(StandardCharsets.UTF_8).length + 4;
  }

  /**
   * Layout is a 4-byte big-endian byte count at index, followed by that many UTF-8 bytes.
   */
  public static String getUnicodeString(byte[] buffer, int index)
  {
    String result = "";

    // Get length ...
    Integer length = getInteger(buffer, index);
    // Null means the prefix itself does not fit. The upper bound rejects a count larger than the
    // bytes left after the prefix; with a 1024-byte buffer and index 343, at most 677 bytes are
    // accepted.
    if (length == null || length < 0 || length > buffer.length - index - 4)
      throw new IllegalStateException(String.format("Error while reading unicode string from offset %d", index));

    // Read string from buffer ...
    byte[] resultBuffer = new byte[length];
    System.arraycopy(buffer, index + 4, resultBuffer, 0, length);

    result = new String(resultBuffer, StandardCharsets.UTF_8);

    return result;
  }

  /**
   * Reads the same prefix-plus-UTF-8 layout as the byte-array overload, from file position offset
   * + index.
   */
  public static String getUnicodeString(RandomAccessFile rf, int offset, int index)
  {
    try
    {
      rf.seek(offset + index);

      int length = rf.readInt();
      // After readInt the file pointer sits just past the prefix, so this compares the count with
      // the bytes left in the file before allocating the array.
      if (length < 0 || length > rf.length() - rf.getFilePointer())
        throw new IOException(String.format("Invalid unicode string length %d at offset %d", length, offset + index));
      byte[] buffer = new byte[length];
      rf.readFully(buffer);

      return new String(buffer, StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes the byte count, then the bytes at offset + 4. Space is not checked here; the needed
   * size is what getUnicodeStringLength returns, and the method always returns true.
   */
  public static boolean putUnicodeString(byte[] buffer, int offset, String string)
  {
    byte[] bytesString = string.getBytes(StandardCharsets.UTF_8);
    putInteger(buffer, offset, bytesString.length);
    System.arraycopy(bytesString, 0, buffer, offset + 4, bytesString.length);
    return true;
  }

  /**
   * Returns false without writing when fewer than 4 bytes remain from index.
   */
  public static boolean putInteger(byte[] buffer, int index, int value)
  {
    boolean result = true;

    // Check if integer will not fit ...
    if ((index + 4) > buffer.length)
      result = false;
    else
    {
      // Add integer to buffer using big endian byte shifting ...
      buffer[index] = (byte) ((value >> 24) & 0xFF);
      // Bytes go most significant first; for example, 0x01020304 becomes 01 02 03 04 and -1
      // becomes FF FF FF FF.
      buffer[index + 1] = (byte) ((value >> 16) & 0xFF);
      buffer[index + 2] = (byte) ((value >> 8) & 0xFF);
      buffer[index + 3] = (byte) (value & 0xFF);
    }

    return result;
  }

  /**
   * Returns null when fewer than 4 bytes remain. Each byte is masked with 0xFF before shifting,
   * because a raw byte 0xFF would sign-extend to -1 and set all upper bits.
   */
  public static Integer getInteger(byte[] buffer, int index)
  {
    // Check if offset exceeds buffer length ...
    if ((index + 4) > buffer.length)
      return null;

    // Get integer from buffer using big endian byte shifting ...
    return ((buffer[index] & 0xFF) << 24) | ((buffer[index + 1] & 0xFF) << 16) | ((buffer[index + 2] & 0xFF) << 8)
        | (buffer[index + 3] & 0xFF);
  }

  public static Integer getInteger(RandomAccessFile rf, int offset, int index)
  {
    try
    {
      rf.seek(offset + index);
      // RandomAccessFile.readInt reads 4 bytes big-endian, which is the layout putInteger writes.
      return rf.readInt();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Same scheme as putInteger with 8 bytes; returns false and writes nothing when index + 8
   * exceeds the buffer.
   */
  public static boolean putLong(byte[] buffer, int index, long value)
  {
    boolean result = true;

    // Check if long will not fit ...
    if ((index + 8) > buffer.length)
      result = false;
    else
    {
      // Add long to buffer using big endian byte shifting ...
      buffer[index] = (byte) ((value >> 56) & 0xFF);
      buffer[index + 1] = (byte) ((value >> 48) & 0xFF);
      buffer[index + 2] = (byte) ((value >> 40) & 0xFF);
      buffer[index + 3] = (byte) ((value >> 32) & 0xFF);
      buffer[index + 4] = (byte) ((value >> 24) & 0xFF);
      buffer[index + 5] = (byte) ((value >> 16) & 0xFF);
      buffer[index + 6] = (byte) ((value >> 8) & 0xFF);
      buffer[index + 7] = (byte) (value & 0xFF);
    }

    return result;
  }

  /**
   * Each byte is widened to long before shifting, because an int shift distance is taken modulo
   * 32, so shifting an int by 56 would really shift by 24.
   */
  public static Long getLong(byte[] buffer, int index)
  {
    // Check if offset exceeds buffer length ...
    if ((index + 8) > buffer.length)
      return null;

    // Get long from buffer using big endian byte shifting ...
    return (((long) (buffer[index] & 0xFF)) << 56) | (((long) (buffer[index + 1] & 0xFF)) << 48)
        | (((long) (buffer[index + 2] & 0xFF)) << 40) | (((long) (buffer[index + 3] & 0xFF)) << 32)
        | (((long) (buffer[index + 4] & 0xFF)) << 24) | (((long) (buffer[index + 5] & 0xFF)) << 16)
        | (((long) (buffer[index + 6] & 0xFF)) << 8) | ((long) (buffer[index + 7] & 0xFF));
  }

  public static Long getLong(RandomAccessFile rf, int offset, int index)
  {
    try
    {
      rf.seek(offset + index);
      // readLong is big-endian, matching putLong.
      return rf.readLong();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Compresses the whole array in memory and returns null after printing the stack trace if
   * anything fails.
   */
  public static byte[] gzip(byte[] buffer)
  {
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      GZIPOutputStream gzos = new GZIPOutputStream(bos);

      gzos.write(buffer);

      // Closing the gzip stream writes the remaining compressed data and the gzip trailer, so it
      // must happen before toByteArray.
      gzos.close();

      return bos.toByteArray();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public static byte[] gunzip(byte[] buffer)
  {
    try
    {
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
      GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);

      // The input length is only a starting capacity; the output stream grows as decompressed data
      // arrives.
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(buffer.length);

      int res = 0;
      byte buf[] = new byte[1024];

      // read returns -1 at end of stream, which ends the loop; a 0-byte read writes nothing and
      // reading continues.
      while (res >= 0)
      {
        res = gzipInputStream.read(buf);
        if (res > 0)
          byteArrayOutputStream.write(buf, 0, res);
      }

      byteArrayOutputStream.close();
      byteArrayInputStream.close();

      return byteArrayOutputStream.toByteArray();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  ///
  // Test code ....
  ///
  public static void main(String[] args)
  {
    byte[] buffer = new byte[1024];
    // A round trip at an arbitrary offset: the string's non-ASCII chars take 2 bytes each in
    // UTF-8, and reading back should give the same text.
    putUnicodeString(buffer, 343, "Krasser unicode String \u00f6\u00e4\u00fc\u00b5 \u06b0sd");
    String str = getUnicodeString(buffer, 343);
    logger.info(str);
  }

  public static void stdOutInfo(String filename, InfoPage info)
  {
    logger.info("Filename...............: " + filename);
    // formatTimeStamp returns null for a null date, so such a line logs "null".
    logger.info("Creation date..........: " + formatTimeStamp(info.getDate()));
    logger.info("Created by.............: " + info.getCreatedBy());
    logger.info("Version................: " + info.getMajor() + "." + info.getMinor());
  }

  public static void stdOutInfoEx(String filename, InfoPage info)
  {
    logger.info("Filename...............: " + filename);
    logger.info("Creation date..........: " + formatTimeStamp(info.getDate()));
    logger.info("Created by.............: " + info.getCreatedBy());
    logger.info("Version................: " + info.getMajor() + "." + info.getMinor());
    logger.info("Database...............: " + info.getDatabase());
    logger.info("Database last change...: " + formatTimeStamp(info.getDbLastChangeDate()));
  }

  public static void stdOutInfoEx(String filename, InfoPage info, LanguageInfoPage languageInfoPage)
  {
    stdOutInfoEx(filename, info);
    // The language list is logged only when a LanguageInfoPage is passed.
    if (languageInfoPage != null)
      logger.info("Languages..............: " + languageInfoPage.getLanguages().toString());
  }

  /**
   * Returns null when the 4-byte prefix would pass indexReadLimit. The payload end is then checked
   * against both the limit and the buffer length.
   */
  public static byte[] getByteArray(byte[] buffer, int index, int indexReadLimit)
  {
    // Check if offset exceeds buffer length ...
    if ((index + 4) > indexReadLimit)
      return null;

    // Get length ...
    Integer length = getInteger(buffer, index);
    // getInteger gives null only when the prefix lies within the limit but past the buffer end.
    if (length == null)
      throw new IllegalStateException(String.format("Error while reading byte array from offset %d", index));

    // Sums are taken in long so that index + 4 + length cannot wrap a large count to a negative
    // int. With index 100 and limit 200, a count of 96 ends exactly at 200 and passes, while 97
    // throws.
    if (length < 0 || (long) index + 4 + length > indexReadLimit || (long) index + 4 + length > buffer.length)
      throw new RuntimeException("FATAL: read limit violation: " + ((long) index + 4 + length) + " > " + indexReadLimit);

    // Read bytes from buffer ...
    byte[] resultBuffer = new byte[length];
    System.arraycopy(buffer, index + 4, resultBuffer, 0, length);

    return resultBuffer;
  }

  /**
   * The limit is measured against index alone, not the file position offset + index. session
   * appears only in the error log.
   */
  public static byte[] getByteArray(RandomAccessFile rf, int offset, int index, int indexReadLimit, File session)
  {
    // Check if offset exceeds buffer length ...
    if ((index + 4) > indexReadLimit)
      return null;

    byte[] buffer;
    try
    {
      rf.seek(offset + index);
      int length = rf.readInt();
      if (length < 0 || (long) index + 4 + length > indexReadLimit)
        throw new RuntimeException("FATAL: read limit violation: " + ((long) index + 4 + length) + " > " + indexReadLimit);
      // A count larger than the bytes left after the prefix is rejected before the array is
      // allocated.
      if (length > rf.length() - rf.getFilePointer())
        throw new IOException("Byte array length " + length + " exceeds file length");
      buffer = new byte[length];
      rf.readFully(buffer);
    }
    catch (IOException e)
    {
      logger.error("Failed to getByteArray(" + rf + ", " + offset + ", " + index + ", " + indexReadLimit + ", " + session
          + ")", e);
      throw new RuntimeException(e);
    }

    return buffer;
  }

  /**
   * Writes the same prefix-plus-bytes layout that getByteArray reads. Space is not checked, and
   * the method always returns true.
   */
  public static boolean putByteArray(byte[] buffer, int index, byte[] value)
  {
    putInteger(buffer, index, value.length);
    System.arraycopy(value, 0, buffer, index + 4, value.length);

    return true;
  }

  /**
   * Layout is a 4-byte count followed by count 4-byte ints, with -1 for null and 0 for empty. For
   * example, [7, 9] at index 0 takes 12 bytes: 00000002, 00000007, 00000009.
   */
  public static boolean putIntegerArray(byte[] buffer, int index, int[] value)
  {
    boolean result = true;

    // If value is null, put negative length info (like NULL) ...
    if (value == null)
    {
      result = putInteger(buffer, index, -1);
    }
    else
    {
      if (value.length == 0)
      {
        result = putInteger(buffer, index, 0);
      }
      else
      {
        // Put length ...
        result = putInteger(buffer, index, value.length);
        // index is a local copy, so advancing it has no effect on the caller. On a write that does
        // not fit, false is returned, and any ints already written stay in the buffer.
        index += 4;
        if (!result)
          return false;

        // Put integers ...
        for (int i = 0; i < value.length; i++)
        {
          result = putInteger(buffer, index, value[i]);
          index += 4;
          if (!result)
            return false;
        }
      }
    }

    return result;
  }

  /**
   * Mirror of putIntegerArray: a negative count gives null and zero gives an empty array. The
   * whole record needs 4 * (1 + count) bytes within indexReadLimit.
   */
  public static Integer[] getIntegerArray(byte[] buffer, int index, int indexReadLimit)
  {
    // Check if offset exceeds buffer length ...
    if ((index + 4) > indexReadLimit)
    {
      // Unlike the payload check, a missing prefix is logged and returns null rather than
      // throwing.
      LoggerFactory.getLogger(SerializeUtils.class).error("Read limit " + indexReadLimit + " violated");
      return null;
    }

    // Get length ...
    int length = getInteger(buffer, index);

    // If length is negative (like NULL) return null here ...
    if (length < 0)
      return null;

    // Check if list is empty. If so, return empty list, NOT null ...
    if (length == 0)
      return new Integer[0];

    // Check if list exceeds buffer length ...
    if ((index + 4L * (1L + length)) > indexReadLimit)
      throw new RuntimeException("FATAL: read limit violation: " + (index + 4L * (1L + length)) + " > " + indexReadLimit);

    // Read integers from buffer ...
    index += 4;
    // The limit check does not consider buffer.length, so an entry past the buffer end comes back
    // null and is logged rather than thrown. For example, count 2 at index 10 with limit 22 ends
    // exactly at 22 and passes.
    Integer[] resultBuffer = new Integer[length];
    for (int i = 0; i < length; i++)
    {
      Integer result = getInteger(buffer, index);

      if (result == null)
      {
        LoggerFactory.getLogger(SerializeUtils.class).error("null Integer at " + index);
      }

      resultBuffer[i] = result;

      index += 4;
    }

    return resultBuffer;
  }

  /**
   * File variant of getIntegerArray. Each element costs one seek and readInt, and a file that ends
   * early surfaces as RuntimeException from getInteger.
   */
  public static Integer[] getIntegerArray(RandomAccessFile rf, int offset, int index, int indexReadLimit)
  {
    // Check if offset exceeds buffer length ...
    if ((index + 4) > indexReadLimit)
      return null;

    // Get length ...
    int length = getInteger(rf, offset, index);

    // If length is negative (like NULL) return null here ...
    if (length < 0)
      return null;

    // Check if list is empty. If so, return empty list, NOT null ...
    if (length == 0)
      return new Integer[0];

    // Check if list exceeds buffer length ...
    if ((index + 4L * (1L + length)) > indexReadLimit)
      throw new RuntimeException("FATAL: read limit violation: " + (index + 4L * (1L + length)) + " > " + indexReadLimit);

    // Read integers from file ...
    index += 4;
    Integer[] resultBuffer = new Integer[length];
    for (int i = 0; i < length; i++)
    {
      resultBuffer[i] = getInteger(rf, offset, index);
      index += 4;
    }

    return resultBuffer;
  }

  /**
   * Unboxes into a primitive array and passes null through. A null element throws
   * NullPointerException during unboxing.
   */
  public static int[] getIntArray(Integer[] array)
  {
    int[] result = null;
    if (array != null)
    {
      result = new int[array.length];
      for (int i = 0; i < array.length; i++)
        result[i] = array[i];
    }

    return result;
  }

  /**
   * Same layout as putIntegerArray but with 8-byte elements, so n longs take 4 + 8n bytes.
   */
  public static boolean putLongArray(byte[] buffer, int index, long[] value)
  {
    boolean result = true;

    // If value is null, put negative length info (like NULL) ...
    if (value == null)
    {
      result = putInteger(buffer, index, -1);
    }
    else
    {
      if (value.length == 0)
      {
        result = putInteger(buffer, index, 0);
      }
      else
      {
        // Put length ...
        result = putInteger(buffer, index, value.length);
        index += 4;
        if (!result)
          return false;

        // Put longs ...
        for (int i = 0; i < value.length; i++)
        {
          result = putLong(buffer, index, value[i]);
          index += 8;
          if (!result)
            return false;
        }
      }
    }

    return result;
  }

  /**
   * The bound is 4 + 8 * count. For example, count 3 at index 0 needs a limit of at least 28.
   */
  public static Long[] getLongArray(byte[] buffer, int index, int indexReadLimit)
  {
    // Check if offset exceeds buffer length ...
    if ((index + 4) > indexReadLimit)
      return null;

    // Get length ...
    int length = getInteger(buffer, index);
    // If length is negative (like NULL) return null here ...
    if (length < 0)
      return null;

    // Check if list is empty. If so, return empty list, NOT null ...
    if (length == 0)
      return new Long[0];

    // Check if list exceeds buffer length ...
    if ((index + 4L + 8L * length) > indexReadLimit)
      throw new RuntimeException("FATAL: read limit violation: " + (index + 4L + 8L * length) + " > " + indexReadLimit);

    // Read longs from buffer ...
    index += 4;
    // Entries past the buffer end come back null from getLong, with no log.
    Long[] resultBuffer = new Long[length];
    for (int i = 0; i < length; i++)
    {
      resultBuffer[i] = getLong(buffer, index);
      index += 8;
    }

    return resultBuffer;
  }

  /**
   * File variant; each element is read with its own seek through getLong(rf, offset, index).
   */
  public static Long[] getLongArray(RandomAccessFile rf, int offset, int index, int indexReadLimit)
  {
    // Check if offset exceeds buffer length ...
    if ((index + 4) > indexReadLimit)
      return null;

    // Get length ...
    int length = getInteger(rf, offset, index);

    // If length is negative (like NULL) return null here ...
    if (length < 0)
      return null;

    // Check if list is empty. If so, return empty list, NOT null ...
    if (length == 0)
      return new Long[0];

    // Check if list exceeds buffer length ...
    if ((index + 4L + 8L * length) > indexReadLimit)
      throw new RuntimeException("FATAL: read limit violation: " + (index + 4L + 8L * length) + " > " + indexReadLimit);

    // Read longs from file ...
    index += 4;
    Long[] resultBuffer = new Long[length];
    for (int i = 0; i < length; i++)
    {
      resultBuffer[i] = getLong(rf, offset, index);
      index += 8;
    }

    return resultBuffer;
  }

  /**
   * Unboxes like getIntArray; a null element throws NullPointerException.
   */
  public static long[] getLongArray(Long[] array)
  {
    long[] result = null;
    if (array != null)
    {
      result = new long[array.length];
      for (int i = 0; i < array.length; i++)
        result[i] = array[i];
    }

    return result;
  }

  private static DateFormat getTimeStampFormat()
  {
    // A new SimpleDateFormat is built on each call, because that class is not thread-safe and this
    // instance is never shared between callers.
    return new SimpleDateFormat(FORMAT_TIMESTAMP);
  }

  public static final String formatTimeStamp(Date value)
  {
    // Null in gives null out, so callers can pass optional dates straight through.
    if (value == null)
      return null;

    return getTimeStampFormat().format(value);
  }

  /**
   * Parses a datetime text according to the pattern FORMAT_TIMESTAMP
   */
  public static final Date parseTimeStamp(String value)
  {
    // Input that TextUtils.isEmpty reports as empty yields null without attempting a parse.
    if (TextUtils.isEmpty(value))
      return null;

    Date result = null;
    try
    {
      // Parse failures, checked or runtime, are logged as warnings and turned into null, so a null
      // result can mean empty or unparseable input.
      result = getTimeStampFormat().parse(value);
    }
    catch (ParseException e)
    {
      logger.warn("Cannot parse date string <" + value + ">", e);
      result = null;
    }
    catch (RuntimeException e)
    {
      logger.warn("Cannot parse date string <" + value + ">", e);
      result = null;
    }

    return result;
  }

  public static int getDateLength(Date date)
  {
    // A null date counts as 4 bytes, the size of a prefix alone.
    if (date == null)
      return 4;

    String dateStr = getTimeStampFormat().format(date);
    if (dateStr == null)
      return 4;

    // The pattern always gives 14 characters: five two-digit fields plus two dots, a space and a
    // colon. So a non-null date counts as 18.
    return 4 + dateStr.length();
  }

}
