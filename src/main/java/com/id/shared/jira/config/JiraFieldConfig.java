package com.id.shared.jira.config;

/**
 * Mapping Jira Felder -> JSON Feld
 */

public interface JiraFieldConfig {

	/**
	 * Bestimmt das Feld (als String Objekt) im JSON welches das Jira Field
	 * definiert.
	 *
	 * @param jf
	 *            {@link JiraField}
	 * @return JSON Feld als String
	 *
	 */
	public String getFieldMapping(JiraField jf);
}
