/*
 * Exposes a blob's random-access file together with its metadata.
 */
package com.id.shared.blob;

import java.io.RandomAccessFile;

public interface BlobContainer {

    public RandomAccessFile getRAF();

    public BlobContainerMetaData getMeta();
}
