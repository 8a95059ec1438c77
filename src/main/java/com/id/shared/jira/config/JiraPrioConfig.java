package com.id.shared.jira.config;

/**
 * Mapping von {@link JiraPriority} auf Integer fuer seg
 *
 */
public interface JiraPrioConfig {

	/**
	 * Maps a JiraPriority to the integer used for it in SEG.
	 */
	public int getPrio(JiraPriority issueType);
}
