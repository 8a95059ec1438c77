package com.id.shared.io.zip;

import com.id.shared.DateTime;
import com.id.shared.FileUtils;
import com.id.shared.StringList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Extract and create ZIP archives.
 */
public class ZipHandler {
	
	/** extracts 'zipFileName' into 'extractDir' without backup */
	public static void extract(String zipFileName, String extractDir) throws Exception {
		extract(new File(zipFileName), new File(extractDir));
	}

	/** extracts the 'zip' content into 'dirToExtract' without backup */
	public static void extract(File zipFile, File dirToExtract) throws Exception {
		extractAndBackup(zipFile, dirToExtract, null);
	}

	/** extracts 'zipFileName' into 'dirToExtract' and stores replaced files into 'backupDir/dirToExtract.zip' */
	public static void extractAndBackup(String zipFileName, String dirToExtract, String backupDir) throws Exception {
		extractAndBackup(new File(zipFileName), new File(dirToExtract), new File(backupDir));
	}

	/**
	 * extracts the 'zip' content into 'dirToExtract' and stores replaced files into 'backupDir/dirToExtract.zip'.<br>
	 * The backup is done only if 'backupDir' isn't null.
	 * 
	 * @param zipFile
	 * @param dirToExtract
	 * @param backupDir
	 * @throws Exception
	 */
	public static void extractAndBackup(File zipFile, File dirToExtract, File backupDir) throws Exception {
		extractAndBackup(zipFile, dirToExtract, backupDir, true);
	}

	/**
	 * extracts the 'zip' content into 'dirToExtract' and stores replaced files into 'backupDir/dirToExtract.zip'.<br>
	 * The backup is done only if 'backupDir' isn't null, the extraction only if 'doExtract' is true.
	 * 
	 * @param zipFile
	 * @param dirToExtract
	 * @param backupDir
	 * @param doExtract
	 * @throws Exception
	 */
	public static void extractAndBackup(File zipFile, File dirToExtract, File backupDir, boolean doExtract)
			throws Exception {
		int backupCount = 0;
		// The backup archive is named after the target directory. For example, dirToExtract
		// "/opt/app" gives "app.zip" inside backupDir.
		String backupFileName = dirToExtract.getName().concat(".zip");
		File backupFile = ((backupDir != null) ? new File(backupDir, backupFileName) : null);
		if (backupFile != null) // backup dir must exist
			backupFile.getParentFile().mkdirs();
		// The backup file is opened before any entry is read, so it exists even if nothing gets
		// backed up. It is deleted at the end when backupCount stays 0.
		ZipOutputStream backupWriter = ((backupFile != null) ? new ZipOutputStream(new FileOutputStream(backupFile))
				: null);
		ZipFile zipFileReader = null;
		try {
			zipFileReader = new ZipFile(zipFile);
			// Canonical paths resolve ".." and symbolic links, so the prefix check below compares real
			// locations.
			String targetPath = dirToExtract.getCanonicalPath();
			Enumeration<? extends ZipEntry> entries = zipFileReader.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File replacedFile = new File(dirToExtract, entry.getName());
				String entryPath = replacedFile.getCanonicalPath();
				// Appending the separator keeps "/opt/app" from matching a sibling such as
				// "/opt/apps". An entry that resolves to the target directory itself is allowed.
				if (!entryPath.equals(targetPath) && !entryPath.startsWith(targetPath + File.separator)) {
					// skip entries pointing outside of 'dirToExtract'
					continue;
				}
				// The existing file goes into the backup before extraction overwrites it. Swapping
				// these two steps would back up the new content.
				if (backupWriter != null && replacedFile.exists()) {
					addOneFile(backupWriter, replacedFile,
							replacedFile.getAbsolutePath().substring(dirToExtract.getAbsolutePath().length() + 1));
					backupCount++;
				}
				// With doExtract false, only the backup is written and the target directory is left as
				// it is.
				if (doExtract) {
					InputStream in = zipFileReader.getInputStream(entry);
					try {
						extractOneFile(entry, in, replacedFile);
					} finally {
						in.close();
					}
				}
			}
		} finally {
			if (zipFileReader != null)
				zipFileReader.close();
			if (backupWriter != null)
				backupWriter.close();
		}
		// The backup archive is kept only if at least one replaced file was written into it.
		if (backupCount == 0 && backupFile != null)
			backupFile.delete();
	}

	/**
	 * extracts the file from the zipfile and sets the entry-time.
	 * 
	 * @param entry
	 * @param in
	 * @param dstFile
	 * @throws IOException
	 */
	private static void extractOneFile(ZipEntry entry, InputStream in, File dstFile) throws IOException {
		// Parent directories are created for every file entry, because a file entry may come
		// before its directory entry or without one.
		if (!entry.isDirectory()) {
			dstFile.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(dstFile);
			try {
				// write contents of 'in' to 'out'
				byte[] buffer = new byte[4096];
				for (int len; (len = in.read(buffer)) > 0;) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} else
			dstFile.mkdirs();
		// The entry time is set after writing, since writing the content would otherwise reset the
		// modification time.
		dstFile.setLastModified(entry.getTime());
	}

	/**
	 * reads the files from 'readFrom' and adds all matching files to the zip-file 'readFrom.zip' within 'writeTo'
	 * 
	 * @param writeTo
	 *            : the dir to write the zip-file into
	 * @param readFrom
	 *            : the dir to read from
	 */
	public static void create(String writeTo, String readFrom, String fileSearchPattern) {
		create(new File(writeTo), new File(readFrom), fileSearchPattern);
	}

	/**
	 * reads the files from 'readFrom' and adds all matching files to the zip-file 'readFrom.zip' within 'writeTo'
	 * 
	 * @param writeTo
	 *            : the dir to write the zip-file into
	 * @param readFrom
	 *            : the dir to read from
	 */
	public static void create(File writeTo, File readFrom, String fileSearchPattern) {
		// search for files to include into the archive
		File[] searchFiles = FileUtils.searchFiles(readFrom, fileSearchPattern, true);
		addFiles2Zip(writeTo, readFrom, searchFiles);
	}

	/**
	 * add these files to the zip-archive 'removePrefixPath.zip' within 'writeTo'
	 * 
	 * @param writeTo
	 * @param removePrefixPath
	 * @param files
	 */
	public static void addFiles2Zip(File writeTo, File removePrefixPath, File[] files) {
		try {
			ZipOutputStream writer = null;
			String zipFileName = removePrefixPath.getName().concat(".zip");
			File zipFile = new File(writeTo, zipFileName);
			// The output directory is created even when there are no files. In that case no
			// archive is written.
			zipFile.getParentFile().mkdirs();
			if (files == null || files.length <= 0) // no files to add
				return;
			// file-path : each file writes a subpath based on parent
			writer = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// Each file must lie under removePrefixPath, otherwise the substring does not
					// yield a relative name.
					addOneFile(writer, file, file.getAbsolutePath().substring(
							removePrefixPath.getAbsolutePath().length() + 1));
				}
			} finally {
				writer.close();
			}

		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * add this file to this zip
	 * 
	 * @param writer
	 * @param file
	 * @throws IOException
	 */
	private static void addOneFile(ZipOutputStream writer, File file, String filePath) throws IOException {
		// A trailing slash is what marks a directory entry in a zip.
		if (file.isDirectory())
			filePath += "/";
		// Zip entry names always use '/', whatever the platform separator is.
		ZipEntry entry = new ZipEntry(filePath.replace('\\', '/'));
		entry.setTime(file.lastModified());
		entry.setSize(file.length());
		writer.putNextEntry(entry);
		if (file.isDirectory())
			;// nothing to write into zip-stream
		else {
			FileInputStream in = new FileInputStream(file);
			try {
				// write contents of 'in' to 'writer'
				byte[] buffer = new byte[4096];
				for (int len; (len = in.read(buffer)) > 0;) {
					writer.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
		}
		writer.closeEntry();
	}

	/**
	 * list all files of this zip-archive
	 * 
	 * @param zipFileName
	 * @return the list of all file-names within this archive
	 */
	public static String[] list(String zipFileName, boolean detail) {
		return list(new File(zipFileName), detail);
	}

	/**
	 * list all files of this zip-archive
	 * 
	 * @param zipFileName
	 * @return the list of all file-names within this archive
	 */
	public static String[] list(File zipFileName, boolean detail) {
		// Stays null and is returned as null when the archive cannot be read.
		String[] sum = null;
		try {
			Vector<String> list = new Vector<String>();
			ZipFile zip = new ZipFile(zipFileName);
			Enumeration<? extends ZipEntry> enume = zip.entries();
			while (enume.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) enume.nextElement();
				list.add(getInfo(zipEntry, detail));
			}
			sum = list.toArray(new String[0]);
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * With detail, returns the name, size and time joined by StringList. The size is -1 when the
	 * entry does not record it.
	 */
	private static String getInfo(ZipEntry zipEntry, boolean detail) {
		String info = zipEntry.getName();
		if (detail) {
			StringList si = new StringList();
			si.add(zipEntry.getName());
			si.add(Long.toString(zipEntry.getSize()));
			si.add(new DateTime(zipEntry.getTime()).dateTimeToStr());
			info = si.toString();
		}
		return info;
	}

	public static void main(String[] args) {
		// Needs three arguments: zip file, target directory and backup directory. Anything fewer
		// does nothing.
		if (args == null || args.length <= 2)
			return;
		try {
			extractAndBackup(args[0], args[1], args[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
