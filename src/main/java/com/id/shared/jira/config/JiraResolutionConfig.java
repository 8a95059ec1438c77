package com.id.shared.jira.config;

/**
 * Bestimmt den String fuer Jira Resolution (z.B. 'Gelöst') fuer Issue ID in
 * Jira. Abbildung von {@link JiraResolution} auf String
 * 
 *
 */

public interface JiraResolutionConfig {

	/**
	 * Liefert fuer jira Issue ID den String fuer Resolution
	 *
	 * @param jiraResolution
	 *            {@link JiraResolution}
	 * @return Resolution ID als String
	 */
	public String getResolution(JiraResolution jiraResolution);
}
