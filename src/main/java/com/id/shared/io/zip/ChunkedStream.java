package com.id.shared.io.zip;

import java.io.FileNotFoundException;

/**
 * Base to create a multiple part stream connected with each other
 * filename of the zip archive becaomes a extension.
 *
 */
public abstract class ChunkedStream {

    /*--------------------------- Constants------------- -------------*/
    /**
     * part postfix placed before the part number
     */
    final protected String PART_POSTFIX = ".part."; // zippart.part.0.zip

    /**
     * Part file extension
     */
    final protected String FILE_EXTENSION = ".zip";

    /**
     * The default part size is 160,000,000 bytes, used by the two-argument constructor, which both
     * subclasses call.
     */
    protected long maxCapacity = 160000000L;
    protected String path;
    protected String name;
    protected long currentSize;

    protected int currentChunkIndex;

    /**
     * constructs a new multipart stream in path with name using maximum
     * capacity <code>maxCapacity</code>
     *
     * @param path     root path
     * @param name     artifact name
     * @param capacity maximum size
     * @throws FileNotFoundException
     */
    public ChunkedStream(String path, String name, long capacity) throws FileNotFoundException {
        this.path = path;
        // The name root has to be set before constructNewStream, because part names are built from
        // it.
        this.name = getNameRoot(name);
        this.maxCapacity = capacity;
        // This runs inside the superclass constructor, before subclass field initializers.
        // Subclasses may rely only on the fields of this class at this point.
        constructNewStream();
    }

    /**
     * constructs a new multipart stream in path with name using maximum
     * capacity is by default <code>maxCapacity</code>
     *
     * @param path root path
     * @param name artifact name
     * @throws FileNotFoundException
     */
    public ChunkedStream(String path, String name) throws FileNotFoundException {
        this.path = path;
        this.name = getNameRoot(name);
        constructNewStream();
    }

    /**
     * constructs the underlying stream of the parts
     *
     * @throws FileNotFoundException
     */
    protected abstract void constructNewStream() throws FileNotFoundException;

    /**
     * Construct already existing volume names
     *
     * @param chunkIndex part index
     * @return file value
     */
    public String constructCurrentPartName(int chunkIndex) {
        // Example: name root "backup" and index 2 give backup.part.2.zip.
        StringBuilder sb = new StringBuilder(name);
        sb.append(PART_POSTFIX);
        sb.append(chunkIndex);
        sb.append(FILE_EXTENSION);
        return sb.toString();
    }

    /**
     * rid extension since when somebody use xyz.zip then use part.1.zip instead of part.zip.zip
     *
     * @param name to get clean name
     * @return name without everything from the first dot on
     */
    private String getNameRoot(String name) {
        // The cut is at the first dot, so "my.backup.zip" becomes "my".
        int pointIndex = name.indexOf('.');
        if (pointIndex > -1) {
            name = name.substring(0, pointIndex);
        }
        return name;
    }

    /**
     * Size of a single part
     *
     * @return Size of a single part
     */
    public long getMaxCapacity() {
        return maxCapacity;
    }
}
