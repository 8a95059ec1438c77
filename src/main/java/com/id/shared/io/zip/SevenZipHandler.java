/*
 * Extracts a 7z archive into a target directory using Commons Compress `SevenZFile`. Entries are
 * read in order and directory entries are skipped. Each file entry's path is checked to stay
 * inside the target, its parent directories are created, and then `copy` streams exactly the
 * entry's declared size from the archive's current position. `main` takes an archive and a target
 * and wraps any failure in a `RuntimeException`.
 */
package com.id.shared.io.zip;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

public class SevenZipHandler {

    /**
     * extract all files from zip file
     *
     * @param zipfile path
     * @param newPath path
     * @throws IOException
     */
    public static void extract(String zipfile, String newPath) throws IOException {
        extract(new File(zipfile), new File(newPath));
    }

    /**
     * extract all files from zip file
     *
     * @param zipfile source archive
     * @param newPath target path
     * @throws IOException
     */
    public static void extract(File zipfile, File newPath) throws IOException {
        // unzip with SevenZFile
        uncompressWithSevenZFile(zipfile, newPath);
    }

    private static void uncompressWithSevenZFile(File zipfile, File newPath) throws IOException {
        try (SevenZFile archiveFile = new SevenZFile(zipfile)) {
            SevenZArchiveEntry entry;
            while ((entry = archiveFile.getNextEntry()) != null) {
                // Folders appear only when a file inside them needs them, so empty directories are
                // not recreated.
                if (entry.isDirectory()) {
                    continue;
                }
                // Both paths are normalized before comparing. For target /t, entry ../x resolves
                // to /t/../x and normalizes to /x, so it fails the check. The IOException stops
                // the extraction, and files written earlier stay. `Path.startsWith` compares whole
                // name elements, so /tx does not count as inside /t.
                Path basePath = newPath.toPath().toAbsolutePath().normalize();
                Path targeFilePath = newPath.toPath().resolve(entry.getName());
                if (!targeFilePath.toAbsolutePath().normalize().startsWith(basePath)) {
                    throw new IOException(String.format("%s is outside of the target directory", entry.getName()));
                }
                Path parentPath = targeFilePath.getParent();
                // A parent path that exists as a regular file aborts with
                // `IllegalArgumentException` rather than being overwritten.
                if (parentPath.toFile().exists()) {
                    if (!parentPath.toFile().isDirectory()) {
                        throw new IllegalArgumentException(String.format("%s is not a directory", parentPath.toAbsolutePath().toString()));
                    }
                } else {
                    Files.createDirectories(parentPath);
                }
                // `SevenZFile.read` returns data of the current entry, so the copy must finish
                // before the next `getNextEntry` call.
                copy(archiveFile, entry.getSize(), targeFilePath);
            }
        }
    }

    private static void copy(SevenZFile archiveFile, long size, Path targeFilePath) throws IOException {
        long totalBytesRead = 0;
        int BUFFER_SIZE = 8192;
        byte[] buffer = new byte[BUFFER_SIZE];
        boolean isEof = false;
        try (OutputStream fileOutStream = new BufferedOutputStream(Files.newOutputStream(targeFilePath))) {
            while (totalBytesRead < size && !isEof) {
                long bytesToRead = size - totalBytesRead;
                // Each read asks for at most the remaining bytes. For a size of 10000, that is
                // 8192 and then 1808. An early -1 ends the loop quietly, leaving a shorter file.
                int bytesReadFromStream = archiveFile.read(buffer, 0, bytesToRead >= BUFFER_SIZE ? BUFFER_SIZE : (int) bytesToRead);
                if (bytesReadFromStream == -1) {
                    isEof = true;
                } else {
                    totalBytesRead += bytesReadFromStream;
                    fileOutStream.write(buffer, 0, bytesReadFromStream);
                }
            }
        }
    }

    /**
     * zip utility to unzip 7z file
     * args[0]==archive 7z file; args[1]==target path
     *
     * @param args
     */
    public static void main(String[] args) {
        // With any other argument count nothing happens and no message is printed.
        if (args != null && args.length == 2) {
            try {
                extract(args[0], args[1]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
