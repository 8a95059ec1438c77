package com.id.shared.io;

import com.id.shared.BStringList;
import com.id.shared.Utils;
import com.id.shared.app.util.ReadOnlyIterator;
import com.id.shared.app.util.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Diese Klasse Implementiert ein Interface, das das Lesen einer Text Datei Zeilenweise ermöglicht. <br>
 * Das verwendete Encoding, ein ev. gesetzter Trenn-Character, und die Information ob leere Zeilen gelesen werden sollen kann <br>
 * mit dem Konstruktoren definiert werden. <br>
 * Dieser Iterator kann benutzt werden um einen Stream zu erzeugen. <br>
 *
 */
public class FileLinesIterator extends ReadOnlyIterator<String> implements Enumeration<String> {

	/**
	 * Never changeable default reference method separator.
	 */
	@SuppressWarnings("hiding")
	public static final String DEFAULT_REFERENCE_FILE_NAME_SEPARATOR = "|";

	/**
	 * Fixed in every constructor before init() runs. Any constructor given no usable parent
	 * reference falls back to ABSOLUT, and init() then opens the file name on its own.
	 */
	private final REFERENCE_TYPE parentFileReferenceType;

	/**
	 * Enum to describe the reference-method in which the file is resolvable.
	 *
	 */
	public enum REFERENCE_TYPE
	{
		/**
		 * ReferenceMode: Absolute filename provided
		 */
		ABSOLUT
		,
		/**
		 * ReferenceMode: filename relative to a directory
		 */
		DIR
		,
		/**
		 * ReferenceMode: filename relative to a class
		 */
		CLASS
		,
		/**
		 * ReferenceMode: entry of a zip file
		 */
		ZIP
	}

	private String fileName = null;

	private String parentFileReferenceString = null;

	private Class parentFileReferenceClass = null;

	private ZipFile internalParentZipFileReference = null;

	private String encoding = null;

	private boolean skipEmptyLines = false;

	/**
	 * Null until init() succeeds. Every reading method checks isInitialized() first, so it is
	 * never used while null.
	 */
	private LineNumberReader reader = null;

	/**
	 * One line of read-ahead: hasNext() fills it and getNextLine() empties it, so calling
	 * hasNext() again does not move the reader.
	 */
	private String lastReadLine = null;

	/**
	 * Gesamte zu erwartende Bytes<br>
	 * (entspricht Datei-größe)<br>
	 *
	 * Bei Init -1
	 */
	private long fileByteCount = -1;

	/**
	 * Bisher eingelesene Bytes inklusive Line-Separator Bytes<br>
	 *
	 * Bei Init 0
	 */
	private long currentReadFileByteCount = 0;

	/**
	 * Byte-Anzahl der zuletzt eingelesenen Zeile inklusive Line-Separator Bytes<br>
	 *
	 * Bei Init 0
	 */
	private int lastReadLineByteCount = 0;

	/**
	 * Auftretende Fehler/Warnungen.
	 */
	private BStringList errors = null;

	private boolean initialized = false;

	/**
	 * Bytes der Line-Separator Byte-Folge "\r\n" im verwendeten Encoding<br>
	 *
	 */
	private int lineSeparatorByteCount = 0;

	/**
	 * Instantiates a new file lines iterator.
	 *
	 * @param fileName the file name
	 */
	public FileLinesIterator(String fileName)
	{
		this(fileName, null);
	}

	/**
	 * Instantiates a new file lines iterator.
	 *
	 * @param parentClass the refernce class for a interprete a relatives fileName as a absolute filename
	 * @param fileName the filename relative to the class-reference
	 */
	public FileLinesIterator(Class parentClass, String fileName)
	{
		this(parentClass, fileName, null);
	}

	/**
	 * Instantiates a new file lines iterator.
	 *
	 * @param fileName the file name
	 * @param encoding the encoding
	 */
	public FileLinesIterator(String fileName, String encoding)
	{
		this(null, fileName, encoding);
	}

	/**
	 * Instantiates a new file lines iterator.
	 *
	 * @param parentClass the refernce class for a interprete a relatives fileName as a absolute filename
	 * @param fileName the filename relative to the class-reference
	 * @param encoding the encoding
	 */
	public FileLinesIterator(Class parentClass, String fileName, String encoding)
	{
		this(parentClass, fileName, encoding, false);
	}

	/**
	 * Instantiates a new file lines iterator relative to a class.
	 *
	 * @param parentClass the refernce class for a interprete a relatives fileName as a absolute filename
	 * @param fileName the filename relative to the class-reference
	 * @param encoding the encoding
	 * @param skipEmptyLines if true it will ignore additional lines between text lines and maybe at the end of the file.
	 */
	public FileLinesIterator(Class parentClass, String fileName, String encoding, boolean skipEmptyLines)
	{
		super();
		// A null class means the file name is taken as a plain path. A given class also sets the
		// reference string to its name, which init() requires for CLASS.
		this.parentFileReferenceType = parentClass == null ? REFERENCE_TYPE.ABSOLUT: REFERENCE_TYPE.CLASS;
		setParentFileReferenceClass(parentClass);
		setFileName(fileName);
		setEncoding(encoding);
		setSkipEmptyLines(skipEmptyLines);
		// Opening happens here. A failure does not throw; it leaves isInitialized() false, with
		// the reasons in getErrors().
		setInitialized(init());
	}

	/**
	 * Instantiates a new file lines iterator for an entry of a zip file.
	 *
	 * @param zip the refernce ZipFile for a interprete a relatives fileName as a absolute filename
	 * @param fileName the filename relative to the zip-reference
	 * @param encoding the encoding
	 * @param skipEmptyLines if true it will ignore additional lines between text lines and maybe at the end of the file.
	 */
	public FileLinesIterator(ZipFile zip, String fileName, String encoding, boolean skipEmptyLines)
	{
		super();
		this.parentFileReferenceType = zip == null ? REFERENCE_TYPE.ABSOLUT: REFERENCE_TYPE.ZIP;
		setInternalParentZipFileReference(zip);
		setFileName(fileName);
		setEncoding(encoding);
		setSkipEmptyLines(skipEmptyLines);
		setInitialized(init());
	}

	/**
	 * Instantiates a new file lines iterator.
	 *
	 * @param pathAndFilename the path name
	 * @param referenceMethod the Reference-Method convenient for pathname
	 * @param encoding the encoding
	 */
	public FileLinesIterator(String pathAndFilename, REFERENCE_TYPE referenceMethod, String encoding)
	{
		this(pathAndFilename, DEFAULT_REFERENCE_FILE_NAME_SEPARATOR, referenceMethod, encoding);
	}

	/**
	 * Instantiates a new file lines iterator.
	 *
	 * @param pathAndFilename the path name
	 * @param separator the separator
	 * @param referenceMethod the Reference-Method convenient for pathname
	 * @param encoding the encoding
	 */
	public FileLinesIterator(String pathAndFilename, String separator, REFERENCE_TYPE referenceMethod, String encoding)
	{
		super();
		String[] pair = {null, pathAndFilename};
		if(referenceMethod != null && !referenceMethod.equals(REFERENCE_TYPE.ABSOLUT) && pathAndFilename != null && separator != null && separator.length() > 0)
		{
			// Limit 2 splits only at the first separator, so any further occurrences stay in the
			// file name.
			String[] splits = pathAndFilename.split(TextUtils.createRegularExpressionFromString(separator), 2);
			if(splits.length > 1)
			{
				pair[0] = splits[0];
				pair[1] = splits[1];
			}
		}

		// Without a separator hit, or with an empty part before it, the whole string is the file
		// name and the type becomes ABSOLUT, whatever was asked for. This constructor leaves
		// skipEmptyLines false.
		this.parentFileReferenceType = referenceMethod == null || TextUtils.isEmpty(pair[0]) ? REFERENCE_TYPE.ABSOLUT:referenceMethod;
		if(!this.parentFileReferenceType.equals(REFERENCE_TYPE.ABSOLUT))
		{
			setParentFileReferenceString(pair[0]);
		}
		setFileName(pair[1]);
		setEncoding(encoding);
		setInitialized(init());
	}

	/**
	 * Instantiates a new file lines iterator.
	 *
	 * @param referenceMethodPathname the absolute-reference or convenient pathname for referencemethod
	 * @param referenceMethod the Reference-Method convenient for pathname
	 * @param fileName the filename relative to the absolute-reference/pathname
	 * @param encoding the encoding
	 * @param skipEmptyLines if true it will ignore additional lines between text lines and maybe at the end of the file.
	 */
	public FileLinesIterator(String referenceMethodPathname, REFERENCE_TYPE referenceMethod, String fileName, String encoding, boolean skipEmptyLines)
	{
		super();
		this.parentFileReferenceType = referenceMethod == null ? REFERENCE_TYPE.ABSOLUT:referenceMethod;
		if(!this.parentFileReferenceType.equals(REFERENCE_TYPE.ABSOLUT))
		{
			setParentFileReferenceString(referenceMethodPathname);
		}
		setFileName(fileName);
		setEncoding(encoding);
		setSkipEmptyLines(skipEmptyLines);
		setInitialized(init());
	}

	/**
	 * Opens the file and returns the success-status for initialize.<br/>
	 * private method
	 *
	 * @return if success or failed opening/initializing.
	 *
	 * @see #getErrors()
	 */
	private boolean init()
	{
		String filename = this.getFileName();
		if(filename != null && filename.length() != 0)
		{
			String pathname = getParentFileReferenceString();
			// Every type but ABSOLUT needs a non-empty reference string; for CLASS and ZIP it is
			// the class name or the zip file name.
			if(!TextUtils.isEmpty(pathname) || parentFileReferenceType.equals(REFERENCE_TYPE.ABSOLUT))
			{
				try
				{
					long size;
					InputStream inputStream;

					switch (this.parentFileReferenceType)
					{
						default:
							// Covers ABSOLUT and DIR. A null parent makes File use the file name
							// alone. length() gives 0 for a missing file, and the FileInputStream
							// below then throws FileNotFoundException.
							File file = new File(TextUtils.isEmpty(pathname) ? null:pathname, filename);
							size = file.length();
							inputStream = new FileInputStream(file);
						break;
						case CLASS:
							Class clazz = getParentFileReferenceClass();
							if(clazz == null)
							{
								// A CLASS reference given as a string resolves the class by name
								// here; an unknown name ends in the ClassNotFoundException
								// handler.
								clazz = Class.forName(pathname);
								setParentFileReferenceClass(clazz);
							}

							URL fileUrl = Utils.getFileURL(clazz, filename);
							inputStream = fileUrl.openStream();
							// The size is summed by skipping through the resource, then the stream
							// is reopened so reading starts again at the first byte.
							size = 0;
							int available;
							while((available = inputStream.available()) > 0)
							{
								size += available;
								inputStream.skip(available);
							}
							inputStream.close();
							inputStream = fileUrl.openStream();
						break;
						case ZIP:
							ZipFile zipFile;
							zipFile = getInternalParentZipFileReference();
							if(zipFile == null)
							{
								// A zip file opened here is owned by this iterator and closed by
								// close().
								zipFile = new ZipFile(pathname);
								setInternalParentZipFileReference(zipFile);
							}
							else
							{
								setInternalParentZipFileReference(null); // an externally provided ZipFile is not closed by close()
							}
							ZipEntry ze = zipFile.getEntry(filename);
							if (ze == null)
								throw new FileNotFoundException("ZipEntry '" + filename + "' not found in ZipFile '" + pathname + "'!");

							size = ze.getSize();
							// Zip directory entries end in '/', so a zero-size name whose "name/"
							// entry exists is treated as a directory too.
							if (ze.isDirectory() || (size == 0 && zipFile.getEntry(filename + '/') != null))
								throw new IOException("ZipEntry '" + filename + "' is a directory in ZipFile '" + pathname + "'!");

							inputStream = zipFile.getInputStream(ze);
						break;
					}
					// For ZIP this may be -1 when the entry size is not recorded.
					setFileByteCount(size);

					if(this.getEncoding() != null)
					{
						// BOM erkennen, und erstes Zeichen verwerfen
						InputStreamReader inputStreamReader = new InputStreamReader(inputStream, this.getEncoding());
						this.reader = new LineNumberReader(inputStreamReader);
						// InputStreamReader reports UTF-8 under the historical name "UTF8", so the
						// BOM check only runs when UTF-8 was passed in explicitly. A reader built
						// without an encoding never drops a leading U+FEFF.
						if("UTF8".equals(inputStreamReader.getEncoding()))
						{
							// The mark lets reset() return to the first character when it is not a
							// BOM.
							this.reader.mark(4);
							if('\uFEFF' != this.reader.read())
								this.reader.reset();
						}

						// Each line is counted with the encoded length of "\r\n", whatever
						// separator the file really uses. In UTF-8 that is 2, so the line "abc"
						// counts as 5 bytes.
						lineSeparatorByteCount = "\r\n".getBytes(this.getEncoding()).length;
					}
					else
					{
						this.reader = new LineNumberReader(new InputStreamReader(inputStream));
						lineSeparatorByteCount = "\r\n".getBytes().length;
					}
				}
				catch (FileNotFoundException fNFE)
				{
					addError("Die Datei '" + getFileName() + "' wurde nicht gefunden!");
					addError("  Exception: " + fNFE);
					return false;
				}
				catch (ClassNotFoundException cNFE)
				{
					addError("Die Klasse '" + getParentFileReferenceString() + "' konnte nicht f\u00fcr die dazu relative Dateinamensaufl\u00f6sung ermittelt werden!");
					addError("  Exception: " + cNFE);
					return false;
				}
				catch (MissingResourceException mRE)
				{
					addError("Die Datei '" + getFileName() + "' relativ zur Klasse " + pathname + " wurde nicht gefunden!");
					addError("  Exception: " + mRE);
					return false;
				}
				catch (UnsupportedEncodingException uEE)
				{
					addError("Das angegebene Encoding '" + getEncoding() + "' wird nicht unterst\u00fctzt!");
					addError("  Exception: " + uEE);
					return false;
				}
				catch (ZipException zipE)
				{
					addError("Die ZIP-Datei '" + pathname + "' scheint besch\u00e4digt zu sein!");
					addError("  Exception: " + zipE);
					return false;
				}
				catch (IOException iOE)
				{
					// This handler must stay after the ones for FileNotFoundException,
					// UnsupportedEncodingException and ZipException, which are all IOExceptions.
					addError("Die Datei '" + filename + "' konnte nicht zum Lesen ge\u00f6ffent werden!");
					addError("  Exception: " + iOE);
					return false;
				}
			}
			else
			{
				addError("No relative file-reference for reference type '" + this.parentFileReferenceType + "' provided!");
				return false;
			}
		}
		else
		{
			addError("No filename provided!");
			return false;
		}
		return true;
	}

	/**
	 * Close file to release all operation system resources.
	 *
	 * @return true, if the close was successfully.
	 *
	 * @see #getErrors()
	 */
	public boolean close()
	{
		// Nothing is open, so a second close(), or a close after a failed init, returns true.
		if(!this.isInitialized()) return true;
		try
		{
			this.reader.close();
			ZipFile zipFile = getInternalParentZipFileReference(); // for this case the opening zipfile is kept until this iterater not finished.
			if(zipFile != null)
			{
				zipFile.close();
				setInternalParentZipFileReference(null);
			}
		}
		catch (IOException iOE)
		{
			addError("Die Datei '" + this.getFileName() + "' konnte nicht erfolgreich geschlossen werden!");
			addError("  Exception: " + iOE);
			return false;
		}
		// Only reached when all closing worked. After it, hasNext() is false and
		// getFileByteCount() returns -1.
		setInitialized(false);
		return true;
	}

	/**
	 * Flag indecating the status of the provided resource.
	 *
	 * @return if the resource is open and initialized.
	 */
	public boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * @param initialized Flag indecating the status of the provided resource.
	 */
	private void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}

	/**
	 * Returns the number of lines consumed so far.
	 *
	 * @return the current line number if the processed file was sucessfully opened, otherwise "-1".
	 */
	public int getCurrentLineNumber()
	{
		if(!this.isInitialized()) return -1;
		int curLine = this.reader.getLineNumber();
		// A line held in read-ahead has been counted by the reader but not handed out, so it is
		// left out: after the first hasNext() this returns 0, not 1.
		return (this.lastReadLine == null ? curLine:curLine - 1);
	}

	/**
	 * Returns the amount of which bytes the processed file has.
	 *
	 * @return the amount of which bytes the processed file has, if the file/resouce were sucessfully opened, otherwise "-1".
	 */
	public long getFileByteCount()
	{
		if(!this.isInitialized()) return -1;
		return fileByteCount;
	}

	private void setFileByteCount(long fileByteCount)
	{
		this.fileByteCount = fileByteCount;
	}

	/**
	 * Sum of the counted bytes of all lines returned by getNextLine(). Empty lines dropped by
	 * skipEmptyLines, and a line only held in read-ahead, are not in it.
	 */
	public long getCurrentReadFileByteCount()
	{
		return currentReadFileByteCount;
	}

	private void setCurrentReadFileByteCount(long currentReadFilePosition)
	{
		this.currentReadFileByteCount = currentReadFilePosition;
	}

	private Class getParentFileReferenceClass()
	{
		return parentFileReferenceClass;
	}

	private void setParentFileReferenceClass(Class parentFileReferenceClass)
	{
		this.parentFileReferenceClass = parentFileReferenceClass;
		// Also overwrites the reference string, so passing null clears it as well.
		this.setParentFileReferenceString(parentFileReferenceClass == null ? null:parentFileReferenceClass.getName());
	}

	private ZipFile getInternalParentZipFileReference()
	{
		return internalParentZipFileReference;
	}

	private void setInternalParentZipFileReference(ZipFile zipFileReference)
	{
		this.internalParentZipFileReference = zipFileReference;
		this.setParentFileReferenceString(zipFileReference == null ? null:zipFileReference.getName());
	}

	/**
	 * Skips the given number of lines.
	 *
	 * @param lines number of lines to skip; negative values are rejected.
	 * @return true, if the lines could be skipped.
	 */
	public boolean skip(int lines)
	{
		if(!isInitialized() || lines < 0) return false;
		if(lines == 0) return true;
		// Line numbers come from the reader, which also counts empty lines dropped by
		// skipEmptyLines, so this skips physical lines, not returned ones. Returns false when the
		// file ends first.
		int l = getCurrentLineNumber() + lines;
		while(hasNext() && getCurrentLineNumber() < l)
		{
			getNextLine();
		}
		return getCurrentLineNumber() >= l;
	}

	//Der Dateiname
	/**
	 * Returns the filename of the processed file.
	 *
	 * @return the filename of the processed file.
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	private void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getAbsoluteFileName()
	{
		return getAbsoluteFileName(DEFAULT_REFERENCE_FILE_NAME_SEPARATOR);
	}

	public String getAbsoluteFileName(String separator)
	{
		if(separator == null)
		{
			separator = DEFAULT_REFERENCE_FILE_NAME_SEPARATOR;
		}

		String fn = this.getFileName();
		String pn = getParentFileReferenceString();
		// && binds before ||, and pn is never null here since the getter returns "" for null. For
		// CLASS with "com.x.Foo" and "a.txt" the result is "com.x.Foo|a.txt", the form the
		// separator-taking constructor expects.
		if(pn != null && pn.length() == 0 || parentFileReferenceType.equals(REFERENCE_TYPE.ABSOLUT))
		{
			pn = fn;
		}
		else
		{
			pn += separator + fn;
		}
		return pn;
	}

	/**
	 * Returns the Charset.
	 *
	 * @return the Charset.
	 */
	public String getEncoding()
	{
		return encoding;
	}

	/**
	 * @param encoding the encoding to set
	 */
	private void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/**
	 * Flag indecating the behaving of the iterator to skip empty lines between or an the and of the processed file.
	 *
	 * @return true, if empty lines are skipped.
	 */
	public boolean isSkipEmptyLines()
	{
		return skipEmptyLines;
	}

	/**
	 * Sets the flag indecating the behaving of the iterator to skip empty lines between or an the and of the processed file.
	 *
	 * @param skipEmptyLines true, to skip empty lines.
	 */
	public void setSkipEmptyLines(boolean skipEmptyLines)
	{
		this.skipEmptyLines = skipEmptyLines;
		// A held empty line is dropped when skipping is switched on, so the next hasNext() reads
		// past it.
		if(skipEmptyLines && this.lastReadLine != null && this.lastReadLine.length() == 0)
		{
			this.lastReadLine = null;
		}
	}

	/**
	 * Returns the reference-method for extracting or locating the file.
	 *
	 * @return the reference-method for extracting or locating the file.
	 */
	public REFERENCE_TYPE getParentFileReferenceType()
	{
		return parentFileReferenceType;
	}

	/**
	 * Returns the absolute or relativ describtion and locatorstring of the processed parentFileReference i.e. pathname for extracting the logical name of the file.
	 *
	 * @return the describtion and locatorstring of the processed parentFileReference i.e. pathnam, classname or zipfilename.
	 */
	public String getParentFileReferenceString()
	{
		if(this.parentFileReferenceString == null)
		{
			// Never returns null; callers test for emptiness instead.
			return "";
		}
		return parentFileReferenceString;
	}

	private void setParentFileReferenceString(String parentFileReferenceString)
	{
		this.parentFileReferenceString = parentFileReferenceString;
	}

	public boolean hasMoreElements()
	{
		return hasNext();
	}

	/**
	 * Liest bei Bedarf die nächste Zeile vor; bei einer IOException wird false geliefert.
	 */
	public boolean hasNext()
	{
		if(!isInitialized()) return false;
		if(lastReadLine != null) return true;

		boolean bLine;
		try
		{
			// readLine() strips the line terminator; null means end of file.
			lastReadLine = this.reader.readLine();
			bLine = this.lastReadLine != null;
			if(bLine)
			{
				String encoding = getEncoding();
				try
				{
					// init() already encoded "\r\n" with this encoding, so the encoding is known
					// to be supported when this runs.
					lastReadLineByteCount = (encoding == null ? this.lastReadLine.getBytes(): this.lastReadLine.getBytes(encoding)).length + lineSeparatorByteCount;
				}
				catch (UnsupportedEncodingException iOE) {}
			}
		}
		catch(IOException e)
		{
			// A read error ends iteration like end of file; it is not added to getErrors().
			bLine = false;
		}
		if(bLine && this.isSkipEmptyLines() && lastReadLine.length() == 0)
		{
			lastReadLine = null;
			// Recurses once per consecutive empty line until a non-empty line or the end is found.
			bLine = hasNext();
		}
		return bLine;
	}

	/**
	 * Returns the actual readed line or the returns a single not read line from the input-stream and return null, if no further line can be read.
	 *
	 * @return the actual read returns a single not read line from the input-stream and return null, if no further line can be read.
	 */
	public String getNextLine()
	{
		if(this.lastReadLine != null || this.hasNext())
		{
			// The byte count is added only when a line is handed out, not when it is read ahead.
			this.setCurrentReadFileByteCount(this.lastReadLineByteCount + this.getCurrentReadFileByteCount());
			String r = this.lastReadLine;
			this.lastReadLine = null;
			lastReadLineByteCount = 0;
			return r;
		}
		// Past the end this returns null instead of throwing; next() and nextElement() share this.
		return null;
	}

	/**
	 * Returns the actual readed line or the returns a single not read line from the input-stream and return null, if no further line can be read.
	 *
	 * @return the actual read returns a single not read line from the input-stream and return null, if no further line can be read.
	 */
	public String getNextLineForecast()
	{
		if(this.hasNext())
		{
			// Peeks without consuming: the line stays in read-ahead and no bytes are added.
			return lastReadLine;
		}
		return null;
	}

	/** Returns the actual readed line or the returns a single not read line from the input-stream and return null, if no further line can be read.
	 * the actual read returns a single not read line from the input-stream and return null, if no further line can be read.
	 */
	public String next()
	{
		return getNextLine();
	}

	/** Returns the actual readed line or the returns a single not read line from the input-stream and return null, if no further line can be read.
	 * the actual read returns a single not read line from the input-stream and return null, if no further line can be read.
	 */
	public String nextElement()
	{
		return next();
	}

	/** Create a Steam from the actual reader-position.
	 * @return a Steam from the actual reader-position.
	 */
	public Stream<String> stream()
	{
		return stream(this);
	}

	/** Creates a Stream from this lines.
	 * @return A Stream from this lines.
	 */
	public static Stream<String> stream(FileLinesIterator fileLinesIterator)
	{
		if(fileLinesIterator == null)
			throw new IllegalArgumentException("no source passed");

		// The stream starts at the current position, and closing it closes this iterator. A failed
		// open gives an empty stream rather than an error.
		return fileLinesIterator.isInitialized()
			? StreamSupport.stream(
									Spliterators.<String>spliteratorUnknownSize(fileLinesIterator, Spliterator.ORDERED | Spliterator.IMMUTABLE)
								, false)
				.onClose(fileLinesIterator::close)
			: Stream.empty()
			;
	}

	/**
	 * Fügt einen weiteren Fehler hinzu
	 *
	 * @param message
	 */
	protected void addError(String message)
	{
		this.getErrors().addSecure(message);
	}

	protected void addErrors(BStringList message)
	{
		this.getErrors().addAllSecure(message);
	}

	protected void addErrors(StackTraceElement[] stackTrace)
	{
		if(stackTrace == null) return;
		this.getErrors().add(stackTrace, 4);
	}

	protected void clearErrors()
	{
		this.getErrors().clear();
	}

	/**
	 * Returns all collected error-messages stored in a list.<br/>
	 *
	 * @return a list with all error-messages, accumulated since last clearErrors().
	 */
	public BStringList getErrors()
	{
		// Created on first use, so this never returns null.
		if(this.errors == null)
		{
			this.errors = new BStringList();
		}
		return errors;
	}

	/**
	 * Ersetzt die bestehenden Fehler durch die übergebene Meldung.
	 *
	 */
	protected void setError(String errorMessage)
	{
		// Leaves exactly one message in the list.
		if(getErrors().getCount() == 1)
		{
			getErrors().set(0, errorMessage);
			return;
		}
		else
		{
			getErrors().clear();
		}
		getErrors().addSecure(errorMessage);
	}
}
