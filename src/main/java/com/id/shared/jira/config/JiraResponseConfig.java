package com.id.shared.jira.config;

/**
 * Bestimmt die Jira Feld Keys fuer Mapping in JSON
 */
public interface JiraResponseConfig {

	/**
	 * Mapping von Jira Info und JSON Response auf String
	 *
	 * @param name
	 *            {@link JiraResponseKey}
	 * @return Jira Feld key
	 */
	public String getJsonKeyMapping(JiraResponseKey name);
}
