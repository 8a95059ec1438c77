package com.id.shared.io;

/**
 * An {@link ExtensionFileFilter} for one extension, without a description.
 */
public class FileExtFilter extends ExtensionFileFilter {

	/**
	 * @param extension extension without the leading dot, e.g. "mlm"
	 */
	public FileExtFilter(String extension) {
		super(extension, null);
	}
}
