package com.id.shared.jira.config;

/**
 * Mapping von {@link JiraIssueType} auf den Jira String Key
 *
 */
public interface JiraIssueTypeConfig {

	/**
	 * Returns the key string Jira uses for the given issue type.
	 */
	public String getJsonKey(JiraIssueType issueType);
}
