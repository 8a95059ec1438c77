package com.id.shared.io.zip;

import com.id.shared.io.SequenceOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Multipart ZIP archive which create a multi part zip file connected with each other
 * filename of the zip archive becaomes a extension.
 *
 */
public class ChunkedZipArchiveOutputStream extends ChunkedStream {

    /**
     * ZipArchiveOutputStream instace instantiated for this ZIP archive.
     */
    private ZipArchiveOutputStream zipOutputStream;


    /**
     * Creates a zip output stream file with the path where whole zip file will be stored
     * and name artefact name of the archive
     *
     * @param path path where the archive parts will be stored
     * @param name name of the archive file
     * @throws FileNotFoundException
     */
    public ChunkedZipArchiveOutputStream(String path, String name) throws FileNotFoundException {
        // The superclass constructor calls constructNewStream, so zipOutputStream is set before
        // this constructor returns.
        super(path, name);
    }

    /**
     * Start a new ZipArchiveEntry and prepare the underlying output
     * stream for writing file data.
     *
     * @param archiveEntry in to start
     * @throws IOException handling
     */
    public void putArchiveEntry(ZipArchiveEntry archiveEntry) throws IOException {
        // The previous entry must already be closed.
        zipOutputStream.putArchiveEntry(archiveEntry);
    }

    /**
     * Writes a part of the current archive entry's data to the stream
     *
     * @param bytes  data to write
     * @param offset position
     * @param length lengh of data to copy
     * @throws IOException
     */
    public void write(byte[] bytes, int offset, int length) throws IOException {
        // Valid only between putArchiveEntry and closeArchiveEntry.
        zipOutputStream.write(bytes, offset, length);
    }

    /**
     * Close an entry. This method MUST be called for all file entries that contain data.
     * The reason is that we must buffer data from the current entry in order to
     * compute its CRC, size, etc.
     *
     * @throws IOException handling
     */
    public void closeArchiveEntry() throws IOException {
        zipOutputStream.closeArchiveEntry();
    }

    /**
     * Closes the underlying zip stream
     */
    public void close() throws IOException {
        // Closing writes the central directory into the part that is current at that time.
        zipOutputStream.close();
    }

    /**
     * Constructs a new ZipSequenceOutputStream and instantiate ZipArchiveOutputStream on the fly..
     *
     * @throws FileNotFoundException
     */
    public void constructNewStream() throws FileNotFoundException {
        // The zip stream writes into zsos, which asks next() for part files, so the zip stream
        // never sees part boundaries. A reader must concatenate all parts, as
        // ChunkedZipArchiveInputStream does.
        ZipSequenceOutputStream zsos = new ZipSequenceOutputStream(this);
        // Over a plain OutputStream ZipArchiveOutputStream cannot seek back, so entry sizes and
        // CRCs follow the data in data descriptors.
        zipOutputStream = new ZipArchiveOutputStream(zsos);
    }

    public String getPath() {
        return path;
    }

    /**
     * Sequence of multiple connected output parts of <code>ZipArchiveOutputStream</code>
     */
    class ZipSequenceOutputStream extends SequenceOutputStream {

        /**
         * Built during the outer constructor; path and name are already set when next() reads
         * them.
         */
        ChunkedZipArchiveOutputStream out;

        public ZipSequenceOutputStream(ChunkedZipArchiveOutputStream outer) {
            out = outer;
        }

        /**
         * @param current actual block
         * @return new created block
         * @throws IOException
         */
        protected Block next(Block current) throws IOException {
            // A null current block means the first part, index 0; otherwise the index grows by
            // one. Each part keeps the archive's maximum capacity.
            Block result = null;
            if (current != null) {
                // create the next part file
                int chunkIndex = current.index + 1;
                String currentName = out.constructCurrentPartName(chunkIndex);
                File file = new File(out.getPath(), currentName);
                // FileOutputStream creates the part file or truncates a leftover one with the same
                // name.
                result = new Block(new FileOutputStream(file), chunkIndex, out.getMaxCapacity());
            } else {
                // create the first part file
                String currentName = out.constructCurrentPartName(0);
                File file = new File(out.getPath(), currentName);
                result = new Block(new FileOutputStream(file), 0, out.getMaxCapacity());
            }
            return result;
        }
    }
}
