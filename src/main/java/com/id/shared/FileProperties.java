package com.id.shared;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's settings file, by default diacos.properties in the working directory.
 */
public class FileProperties extends Parameter {
	private static final Logger LOGGER = LoggerFactory.getLogger(FileProperties.class);

	private static final String DEFAULT_FILE_NAME = "diacos.properties";

	private static String fileName = null;

	private static FileProperties current = null;

	/**
	 * Loads the file; a file that cannot be read is logged and leaves the settings empty.
	 */
	public FileProperties(String file) {
		try (InputStream in = new FileInputStream(file)) {
			load(in);
		} catch (IOException e) {
			LOGGER.warn("Settings file '" + file + "' could not be read: " + e);
		}
	}

	/**
	 * Loaded on first use from the file set by setFileName, else from diacos.properties.
	 */
	public static synchronized FileProperties current() {
		if (current == null)
			current = new FileProperties(getFileName());
		return current;
	}

	/**
	 * Whether a settings file has been chosen, by setFileName or by a first current().
	 */
	public static synchronized boolean exists() {
		return fileName != null;
	}

	/**
	 * Chooses the settings file; current() loads it afresh on its next call.
	 */
	public static synchronized void setFileName(String name) {
		fileName = name;
		current = null;
	}

	public static synchronized String getFileName() {
		if (fileName == null)
			fileName = DEFAULT_FILE_NAME;
		return fileName;
	}

	/**
	 * Encrypted values are not decoded here: this always returns null, so the caller falls back
	 * to the plain key.
	 */
	public String getDecryptedProperty(String key) {
		if (getProperty(key) != null)
			LOGGER.warn("Encrypted setting '" + key + "' is not decoded; the plain setting is used");
		return null;
	}

	public String[] getRequiredParameter() {
		return new String[0];
	}
}
