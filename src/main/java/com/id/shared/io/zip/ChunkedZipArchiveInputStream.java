package com.id.shared.io.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.Vector;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

/**
 * Multipart ZIP archive which reads a multi part zip file connected with each other
 * filename of the zip archive becaomes a extension.
 *
 */
public class ChunkedZipArchiveInputStream extends ChunkedStream {

    /**
     * ZipArchiveInputStream instace instantiated for this ZIP archive.
     */
    private ZipArchiveInputStream zipInputStream;

    /**
     * Creates a zip input stream file with the path where whole zip file is stored 
     * and name artefact name of the archive
     * 
     * @param path path where the archive parts are stored
     * @param name name of the archive file
     * @throws FileNotFoundException
     */
    public ChunkedZipArchiveInputStream(String path, String name) throws FileNotFoundException {
        // The superclass constructor opens all parts through constructNewStream.
        super(path, name);
    }


    /**
     * constructs new sequence of streams of all parts and instanteate
     * new input stream
     *
     * @throws FileNotFoundException
     */
    protected void constructNewStream() throws FileNotFoundException {
        // get all volumes registered files will be used
        Vector files = new Vector();
        // Parts are probed from index 0 upward, and probing stops at the first missing index, so
        // parts after a gap are ignored. With no part 0 the sequence is empty.
        int chunkIndex = 0;
        String postfix = constructCurrentPartName(chunkIndex);
        File file = new File(path, postfix);
        while (file.exists()) {
            // All part files are opened up front. SequenceInputStream closes each one once it is
            // exhausted, and closing it closes the rest.
            files.add(new FileInputStream(file));
            chunkIndex++;
            postfix = constructCurrentPartName(chunkIndex);
            file = new File(path, postfix);
        }

        // register sequence of inputstream
        SequenceInputStream sis = new SequenceInputStream(files.elements());

        // instanteate ZipArchiveInputStream on the fly
        zipInputStream = new ZipArchiveInputStream(sis);

    }

    public void close() throws IOException {
        zipInputStream.close();
    }

    public int read(byte[] b) throws IOException {
        // Returns bytes of the current entry only, and -1 at its end.
        return zipInputStream.read(b);
    }

    public ZipArchiveEntry getNextZipEntry() throws IOException {
        return zipInputStream.getNextZipEntry();
    }

}
