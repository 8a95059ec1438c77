package com.id.shared.blob;

import java.io.OutputStream;

/**
 * Interface implemented by callers that want to provide an outputStream for the
 * bytes of the matching blobs.
 * 
 */
public interface BlobExtractCallback extends BlobLengthCallback {

	/**
	 * Provide an output stream for the bytes of the blob, given the name. IF
	 * exists it means, that we have a match, otherwise not.
	 */
	public OutputStream blobResult(boolean exists, String name);
}
