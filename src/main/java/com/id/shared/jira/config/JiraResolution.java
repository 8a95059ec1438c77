package com.id.shared.jira.config;

/**
 * Moegliche Resolution Status fuer Jira Feld resolution
 *
 */
public enum JiraResolution {

	/**
	 * JiraResolutionConfigImpl maps these to the resolution IDs "1", "2" and "5".
	 */
	RESOLVED, WONT_FIX, NOT_REPRODUCIBLE
}
