package com.id.shared.blob;

	/**
	 * Interface implemented by callers that want to be notified about the amount
	 * of bytes in a blob.
	 * 
	 */
	public interface BlobLengthCallback {
		/**
		 * Set the length of a blob
		 */
		public void setLength(int length);
	}
