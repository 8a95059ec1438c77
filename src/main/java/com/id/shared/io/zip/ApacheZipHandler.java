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

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * Static helpers that extract, create and list zip archives with Commons Compress, either as one
 * file or split into numbered part files. Extraction can first copy every file it is about to
 * overwrite into a backup zip.
 */
public class ApacheZipHandler {

    /**
     * extract all files from zip file
     *
     * @throws Exception
     */
    public static void extract(String zipfile, String newPath) throws Exception {
        // Paths are wrapped as File objects; this overload never writes a backup archive.
        extract(new File(zipfile), new File(newPath));
    }

    /**
     * extract all files from zip file
     *
     * @throws Exception
     */
    public static void extract(File zipfile, File newPath) throws Exception {
        // A null old path turns the backup off, and every entry is extracted.
        extractAndBackup(zipfile, newPath, null);
    }

    /**
     * extract all files from zip file save old files (which will be
     * overwriteen) into the <code>oldPath</code> before overwrite them
     *
     * @param zipfile    zip file which will be read
     * @param newPath    new path where all new files are written to
     * @param oldPath    path where previous files are saved to before they are
     *                   overwriteen
     * @param allVolumes true to extract the entries, false to only back up
     *                   the existing files
     * @throws Exception
     */
    public static void extractAndBackup(String zipfile, String newPath, String oldPath, boolean allVolumes) throws Exception {
        // new File(oldPath) throws on a null string, so the string overloads always need a backup
        // path; call the File overload with null to skip the backup.
        extractAndBackup(new File(zipfile), new File(newPath), new File(oldPath), allVolumes);
    }

    /**
     * extract all files from zip file save old files (which will be
     * overwriteen) into the <code>oldPath</code> before overwrite them
     *
     * @param zipfile zip file which will be read
     * @param newPath new path where all new files are written to
     * @param oldPath path where previous files are saved to before they are
     *                overwriteen
     * @throws Exception
     */
    public static void extractAndBackup(String zipfile, String newPath, String oldPath) throws Exception {
        extractAndBackup(new File(zipfile), new File(newPath), new File(oldPath));
    }

    /**
     * extract all files from zip file save old files (which will be
     * overwriteen) into the <code>oldPath</code> before overwrite them
     *
     * @param zipFile zip file which will be read
     * @param newPath new path where all new files are written to
     * @param oldPath path where previous files are saved to before they are
     *                overwriteen
     * @throws Exception
     */
    public static void extractAndBackup(File zipFile, File newPath, File oldPath) throws Exception {
        // Backs up and extracts; passing false would only back up.
        extractAndBackup(zipFile, newPath, oldPath, true);
    }

    /**
     * extracts the whole zipfile into the new path
     *
     * @param zipFile
     * @param newPath
     * @throws Exception
     */
    public static void extractAndBackup(File zipFile, File newPath, File oldPath, boolean allVolumes) throws Exception {
        // The backup archive takes the source archive's file name inside oldPath, e.g. source
        // update.zip gives oldPath/update.zip.
        String zipName = zipFile.getName();
        File zipOldFile = (oldPath != null) ? new File(oldPath, zipName) : null;
        // make directories if neccessary
        if (zipOldFile != null) zipOldFile.getParentFile().mkdirs();

        int oldFileCount = 0;
        // The backup file is created here, before any entry is read. The finally block closes
        // it and deletes it when it stayed empty.
        ZipArchiveOutputStream zos = null;

        // Open the ZIP file
        ZipFile zf = new ZipFile(zipFile);
        try {
            zos = (zipOldFile != null) ? new ZipArchiveOutputStream(new FileOutputStream(zipOldFile)) : null;
            // Enumerate each entry
            for (Enumeration entries = zf.getEntries(); entries.hasMoreElements(); ) {
                // Get the entry name
                ZipArchiveEntry zipEntry = (ZipArchiveEntry) entries.nextElement();
                // entryFile throws for names that resolve outside newPath, e.g. "../x". That ends
                // the loop, and entries already handled stay written.
                File newFile = entryFile(newPath, zipEntry.getName());
                // backup old file in old path 
                if (zos != null && newFile.exists()) {
                    // The backup entry name is the path relative to newPath; the +1 drops the
                    // separator after the root. Root /data/app and file /data/app/lib/a.jar give
                    // lib/a.jar.
                    String newFilePath = newFile.getAbsolutePath();
                    String newRootPath = newPath.getAbsolutePath();
                    String oldFileShortPath = newFilePath.substring(newRootPath.length() + 1);
                    // The backup is taken before the same entry is extracted, so it holds the old
                    // content; swapping the two steps would save the new file instead.
                    addOneFile(zos, newFile, oldFileShortPath);
                    oldFileCount++;
                }
                // When false, newPath is left unchanged and only the backup is produced.
                if (allVolumes) {
                    InputStream is = zf.getInputStream(zipEntry);
                    try {
                        extractOneFile(zipEntry, is, newFile);
                    } finally {
                        is.close();
                    }
                }
            }
        } finally {
            // The backup zip is closed, which writes its central directory; if no file went in,
            // the empty archive file is deleted.
            zf.close();
            // if there are some files put it into zip archive
            if (zos != null) zos.close();
            // delete empty zip archive
            if (oldFileCount <= 0 && zipOldFile != null) zipOldFile.delete();
        }
    }

    /**
     * only extracts one file from input stream to file
     *
     * @param zipEntry  The zip entry containing the properties to apply to the
     *                  extracted file.
     * @param is        the input stream
     * @param extractTo
     * @throws IOException
     */
    private static void extractOneFile(ZipArchiveEntry zipEntry, InputStream is, File extractTo) throws IOException {
        // Get the entry name
        String zipName = zipEntry.getName();
        // skip directories and thumb
        if ("Thumbs.db".equalsIgnoreCase(zipName)) return;
        if (zipEntry.isDirectory()) {
            // make directories if neccessary
            extractTo.mkdirs();
        } else {
            // check if file is writeable otherwise make it otherwise maybe its ney filed is read only
            if (extractTo.exists() && !extractTo.canWrite()) {
                // FileOutputStream cannot open a read-only file, so write permission is granted
                // first; the file stays writable afterwards.
                extractTo.setWritable(true);
            }
            // make directories if neccessary
            extractTo.getParentFile().mkdirs();
            // Open the output file
            FileOutputStream os = new FileOutputStream(extractTo);
            // The output is closed before the modification time below is set; a later write would
            // move the timestamp again.
            try {
                // Transfer bytes from the ZIP file to the output file
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the current entry, which ends the copy.
                for (int len; (len = is.read(buf)) > 0; ) {
                    os.write(buf, 0, len);
                }
            } finally {
                // Close the file and stream
                os.close();
            }
        }
        // set last modified date
        extractTo.setLastModified(zipEntry.getTime());
    }

    /**
     * creates a new zip file
     *
     * @param zipFile       generated zip archive
     * @param pathToSources - root path of files to add into zip archive
     * @param artifactName  patern to filter files
     */
    public static void create(String zipFile, String pathToSources, String artifactName) {
        // Paths are wrapped as File objects; artifactName is passed on unchanged to the file
        // search.
        create(new File(zipFile), new File(pathToSources), artifactName);
    }

    /**
     * creates a new zip file
     *
     * @param zipFile       generated zip archive
     * @param pathToSources - root path of files to add into zip archive
     * @param artifactName  patern to filter files
     */
    public static void create(File zipFile, File pathToSources, String artifactName) {
        // and the files to zip 
        File[] files = FileUtils.searchFiles(pathToSources, artifactName, true);
        // Entry names are taken relative to pathToSources, so every file found must lie below it.
        addFiles2Zip(zipFile, pathToSources, files);
    }

    /**
     * put first an enty of file name then put every single byte into archive
     *
     * @param zipFile
     * @param filesToZip
     */
    public static void addFiles2Zip(File zipFile, File pathToSources, File[] filesToZip) {
        // An IOException is rethrown as UncheckedIOException, so the caller learns that the
        // archive is incomplete.
        try {
            // Parent folders are created even when there is nothing to add; with no files no
            // archive is written.
            zipFile.getAbsoluteFile().getParentFile().mkdirs();
            if (filesToZip != null && filesToZip.length > 0) {
                // Open archive file
                ZipArchiveOutputStream zos = new ZipArchiveOutputStream(new FileOutputStream(zipFile));
                try {
                    // For each file, put its entry to the archive
                    for (int i = 0; i < filesToZip.length; i++) {
                        File file = filesToZip[i];
                        // Example: source root /src and file /src/a/b.txt give the entry name a/b.txt.
                        String relativePath = file.getAbsolutePath().substring(pathToSources.getAbsolutePath().length() + 1);
                        System.out.println("\tadd file -> " + relativePath);
                        addOneFile(zos, file, relativePath);
                    }
                } finally {
                    // Closing writes the zip central directory; without it the archive cannot be read.
                    zos.close();
                }
            }
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
    }

    /**
     * adds one file into zip archive
     *
     * @param zos       ZipOutputStream
     * @param file      file to be added
     * @param entryName name of the entry
     */
    private static void addOneFile(ZipArchiveOutputStream zos, File file, String entryName) throws IOException {
        // make relative path
        if (file.isDirectory()) entryName = entryName + "/";
        // Backslashes become slashes so Windows relative paths form zip entry names; the trailing
        // slash added above marks a directory entry.
        ZipArchiveEntry zipEntry = new ZipArchiveEntry(entryName.replace('\\', '/'));
        zipEntry.setSize(file.length());
        zipEntry.setTime(file.lastModified());
        // Size and time are taken from the file as it is when the entry is started.
        zos.putArchiveEntry(zipEntry);
        if (!file.isDirectory()) {
            FileInputStream is = new FileInputStream(file);
            try {
                int bufSize = 4096;
                byte[] buf = new byte[bufSize];
                for (int len; (len = is.read(buf)) > 0; ) {
                    zos.write(buf, 0, len);
                }
            } finally {
                is.close();
            }
        }
        // Every putArchiveEntry needs a matching closeArchiveEntry, directories included, before
        // the next entry starts.
        zos.closeArchiveEntry();
    }

    /**
     * list all files in a zip file
     *
     * @param zipFile zip file which will be liste
     */
    public static String[] list(String zipFile, boolean detailed) {
        return list(new File(zipFile), detailed);
    }

    /**
     * list all files in a zip file
     *
     * @param zipfile fie archive file which will be listed
     */
    public static String[] list(File zipfile, boolean detailed) {
        // Returns null, not an empty array, when the archive cannot be read; main checks for that.
        String[] fileNames = null;
        try {
            // Open the ZIP file
            Vector fileList = new Vector();
            ZipFile zf = new ZipFile(zipfile);
            // Enumerate each entry
            for (Enumeration entries = zf.getEntries(); entries.hasMoreElements(); ) {
                // Get the entry name
                ZipArchiveEntry zipEntry = (ZipArchiveEntry) entries.nextElement();
                fileList.add(getInfo(zipEntry, detailed));
            }
            // The array keeps the order in which ZipFile enumerates the entries.
            fileNames = (String[]) fileList.toArray(new String[0]);
            zf.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return fileNames;
    }

    /**
     * Detailed mode joins name, uncompressed size, compressed size and modification time. A size
     * can be -1 when the archive does not record it.
     */
    private static String getInfo(ZipArchiveEntry zipEntry, boolean detailed) {
        String name = zipEntry.getName();
        if (detailed) {
            StringList info = new StringList();
            info.add(zipEntry.getName());
            info.add(Long.toString(zipEntry.getSize()));
            info.add(Long.toString(zipEntry.getCompressedSize()));
            info.add(new DateTime(zipEntry.getTime()).dateTimeToStr());
            name = info.toString();
        }
        return name;
    }

    /**
     * resolves the entry name against the target path and makes sure the
     * result lies inside the target path
     *
     * @param base      target path
     * @param entryName name of the zip entry
     * @return file of the entry inside the target path
     * @throws IOException if the entry points outside of the target path
     */
    private static File entryFile(File base, String entryName) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the containment check.
        File file = new File(base, entryName);
        String basePath = new File(base, "").getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Comparing against base plus a separator keeps /data/app2/x from passing as inside
        // /data/app; an exact match allows an entry that resolves to the root itself.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return file;
    }

    /*-------------------- multi volume zip --------------------- */

    /**
     * extract all files from multi volume zip file save old files (which will
     * be overwriteen) into the <code>oldPath</code> before overwrite them
     * Multivolume zip archive have to have the following name convention
     * <code>zipfile.part.0.zip</code> or <code>zipfile.part.1.zip</code>
     * and so on.
     *
     * @param zipfile    zip file which will be read
     * @param newPath    new path where all new files are written to
     * @param oldPath    path where previous files are saved to before they are
     *                   overwriteen
     * @param allVolumes true to extract the entries, false to only back up
     *                   the existing files
     * @throws Exception
     */
    public static void extractAndBackupMultiVolume(String zipfile, String newPath, String oldPath, boolean allVolumes) throws Exception {
        extractAndBackupMultiVolume(new File(zipfile), new File(newPath), new File(oldPath), allVolumes);
    }

    /**
     * extract all files from multi volume zip file save old files (which will
     * be overwriteen) into the <code>oldPath</code> before overwrite them
     * Multivolume zip archive have to have the following name convention
     * <code>zipfile.part.0.zip</code> or <code>zipfile.part.1.zip</code>
     * and so on.
     *
     * @param zipFile    zip file which will be read
     * @param newPath    new path where all new files are written to
     * @param oldPath    path where previous files are saved to before they are
     *                   overwriteen
     * @param allVolumes true to extract the entries, false to only back up
     *                   the existing files
     * @throws Exception
     */
    private static void extractAndBackupMultiVolume(File zipFile, File newPath, File oldPath, boolean allVolumes) throws Exception {
        String zipName = zipFile.getName();
        // Same backup naming as for single archives: the source file name inside oldPath.
        File zipOldFile = (oldPath != null) ? new File(oldPath, zipName) : null;
        // make directories if neccessary
        if (zipOldFile != null) zipOldFile.getParentFile().mkdirs();

        int oldFileCount = 0;
        ZipArchiveOutputStream zos = null;

        //  open archive
        ZipArchiveEntry zipEntry = null;
        // Parts are searched next to zipFile using its name up to the first dot: update.zip reads
        // update.part.0.zip, update.part.1.zip and so on. zipFile itself need not exist.
        ChunkedZipArchiveInputStream zais = new ChunkedZipArchiveInputStream(zipFile.getParent(), zipFile.getName());
        try {
            zos = (zipOldFile != null) ? new ZipArchiveOutputStream(new FileOutputStream(zipOldFile)) : null;
            // read all entries
            while ((zipEntry = zais.getNextZipEntry()) != null) {
                // Entries are streamed in order, and an entry outside newPath stops the run at
                // that point.
                File newFile = entryFile(newPath, zipEntry.getName());
                // backup old file in old path 
                if (zos != null && newFile.exists()) {
                    String newFilePath = newFile.getAbsolutePath();
                    String newRootPath = newPath.getAbsolutePath();
                    String oldFileShortPath = newFilePath.substring(newRootPath.length() + 1);
                    addOneFile(zos, newFile, oldFileShortPath);
                    oldFileCount++;
                }
                if (allVolumes) {
                    // The input stream is positioned on this entry's data and reports its end with
                    // -1.
                    extractOneFileMultiVolume(zipEntry, zais, newFile);
                }
            }
        } finally {
            // close the archive
            zais.close();
            // if there are some files put it into zip archive
            if (zos != null) zos.close();
            // delete empty zip archive
            if (oldFileCount <= 0 && zipOldFile != null) zipOldFile.delete();
        }
    }

    /**
     * only extracts one file from input stream to file
     *
     * @param zipEntry  The zip entry containing the properties to apply to the
     *                  extracted file.
     * @param is        the input stream
     * @param extractTo
     * @throws IOException
     */
    private static void extractOneFileMultiVolume(ZipArchiveEntry zipEntry, ChunkedZipArchiveInputStream is, File extractTo) throws IOException {
        // skip directories
        if (!zipEntry.isDirectory()) {
            // check if file is writeable otherwise make it otherwise maybe its ney filed is read only
            if (extractTo.exists() && !extractTo.canWrite()) {
                // Unlike the single-archive path, no Thumbs.db entry is treated specially here.
                extractTo.setWritable(true);
            }
            // make directories if neccessary
            extractTo.getParentFile().mkdirs();
            // Open the output file
            FileOutputStream os = new FileOutputStream(extractTo);
            try {
                // Transfer bytes from the ZIP file to the output file
                byte[] buf = new byte[4096];
                for (int len; (len = is.read(buf)) > 0; ) {
                    os.write(buf, 0, len);
                }
            } finally {
                // Close the file and stream
                os.close();
            }
        } else {
            // make directories if neccessary
            extractTo.mkdirs();
        }
        // set last modified date
        extractTo.setLastModified(zipEntry.getTime());
    }

    /**
     * creates a multi volume zip file
     *
     * @param zipFileBase   generated zip archive
     * @param pathToSources - root path of files to add into zip archive
     * @param artifactName  patern to filter files
     */
    public static void createMulti(String zipFileBase, String pathToSources, String artifactName) {
        // Paths are wrapped as File objects; artifactName is passed on unchanged to the file
        // search.
        createMulti(new File(zipFileBase), new File(pathToSources), artifactName);
    }

    /**
     * creates a multi volume zip file
     *
     * @param zipFileBase   generated zip archive
     * @param pathToSources - root path of files to add into zip archive
     * @param artifactName  patern to filter files
     */
    public static void createMulti(File zipFileBase, File pathToSources, String artifactName) {
        // and the files to zip 
        File[] files = FileUtils.searchFiles(pathToSources, artifactName, true);
        // Entry names are relative to pathToSources, as in create.
        addFiles2MultiVolumeZip(zipFileBase, pathToSources, files);
    }

    /**
     * put first an enty of file name then put every single byte into archive
     *
     * @param zipFileCaller
     * @param filesToZip
     */
    public static void addFiles2MultiVolumeZip(File zipFileCaller, File pathToSources, File[] filesToZip) {
        try {
            // The parts are written into the folder of zipFileCaller and named from its name root.
            File zipRoorPath = zipFileCaller.getAbsoluteFile().getParentFile();
            zipRoorPath.mkdirs();
            if (filesToZip != null && filesToZip.length > 0) {
                // Open archive file
                ChunkedZipArchiveOutputStream zos = new ChunkedZipArchiveOutputStream(zipRoorPath.getAbsolutePath(), zipFileCaller.getName());

                // For each file, put its entry to the archive
                for (int i = 0; i < filesToZip.length; i++) {
                    File file = filesToZip[i];
                    // Example: source root /src and file /src/a/b.txt give the entry name a/b.txt.
                    String relativePath = file.getAbsolutePath().substring(pathToSources.getAbsolutePath().length() + 1);
                    System.out.println("\tadd file -> " + relativePath);
                    addOneFileMultiVolume(zos, file, relativePath);
                }
                // Closing writes the central directory into whichever part is current.
                zos.close();
            }
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
    }

    /**
     * adds one file into zip archive
     *
     * @param zos       ZipOutputStream
     * @param file      file to be added
     * @param entryName name of the entry
     */
    private static void addOneFileMultiVolume(ChunkedZipArchiveOutputStream zos, File file, String entryName) throws IOException {
        // make relative path
        if (file.isDirectory()) entryName = entryName + "/";
        // Same naming rules as addOneFile: slashes only, with a trailing slash for directories.
        ZipArchiveEntry zipEntry = new ZipArchiveEntry(entryName.replace('\\', '/'));
        zipEntry.setSize(file.length());
        zipEntry.setTime(file.lastModified());
        zos.putArchiveEntry(zipEntry);
        if (!file.isDirectory()) {
            FileInputStream is = new FileInputStream(file);
            try {
                int bufSize = 4096;
                byte[] buf = new byte[bufSize];
                for (int len; (len = is.read(buf)) > 0; ) {
                    zos.write(buf, 0, len);
                }
            } finally {
                is.close();
            }
        }
        // Each entry has to be closed before the next is started.
        zos.closeArchiveEntry();
    }


    /**
     * zip utility
     * args[0]==-create; args[1]==zipfile.zip
     *
     * @param args
     */
    public static void main(String[] args) {
        // At least two arguments are needed; each option then checks its own minimum count.
        if (args != null && args.length > 1) {
            try {
                System.out.println("ApacheZipHandler");
                for (int i = 0; i < args.length; i++) {
                    System.out.println("\targs[" + Integer.toString(i) + "]:" + args[i]);
                }

                if (args[0].equals("-create") && args.length > 2) {
                    System.out.println("");
                    System.out.println("\tcreate");
                    // A null pattern is passed to the file search as the filter.
                    create(args[1], args[2], null);
                }

                if (args[0].equals("-createMulti") && args.length > 2) {
                    System.out.println("");
                    System.out.println("\tcreateMulti");
                    createMulti(args[1], args[2], null);
                }

                if (args[0].equals("-list") && args.length > 1) {
                    System.out.println("");
                    System.out.println("\tlist");
                    System.out.println("");
                    File zipFile = new File(args[1]);
                    if (zipFile.isDirectory()) {
                        File[] zipFiles = FileUtils.searchFiles(zipFile, "*.zip");
                        if (zipFiles != null) {
                            for (int i = 0; i < zipFiles.length; i++) {
                                System.out.println("Content File: " + zipFiles[i].getAbsolutePath());
                                System.out.println("-----------------------------------");
                                String[] contentList = list(zipFiles[i], true);
                                if (contentList != null) {
                                    for (int j = 0; j < contentList.length; j++) {
                                        System.out.println(contentList[j]);
                                    }
                                }
                                System.out.println("");
                            }
                        }
                    } else {
                        System.out.println("Content File: " + zipFile.getAbsolutePath());
                        System.out.println("-----------------------------------");
                        String[] contentList = list(zipFile, true);
                        if (contentList != null) {
                            for (int i = 0; i < contentList.length; i++) {
                                System.out.println(contentList[i]);
                            }
                        }
                        System.out.println("");
                    }
                }

                if (args[0].equals("-extractAndBackup") && args.length > 3) {
                    System.out.println("");
                    System.out.println("\textractAndBackup");
                    // The string overload always writes a backup to args[3].
                    extractAndBackup(args[1], args[2], args[3], true);
                }

                if (args[0].equals("-extractAndBackupMulti") && args.length > 3) {
                    System.out.println("");
                    System.out.println("\textractAndBackupMulti");
                    extractAndBackupMultiVolume(args[1], args[2], args[3], true);
                }


            } catch (Exception e) {
                // Failures are only printed; the exit status does not show them.
                e.printStackTrace();
            }
        }

    }

}
