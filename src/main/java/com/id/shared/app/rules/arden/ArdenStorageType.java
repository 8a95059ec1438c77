package com.id.shared.app.rules.arden;

/**
 * Strategies for storing Arden MLM Rules.
 *
 *
 * @see MlmManager
 */
public enum ArdenStorageType {
	/**
	 * The same three forms AbstractArdenMlmManagerHolder reads: directory, jar archive and zip
	 * archive.
	 */
	COMPREHENSIVE
	, JAR
	, ZIP;
}
