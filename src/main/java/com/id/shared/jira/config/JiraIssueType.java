package com.id.shared.jira.config;

/**
 * Issue Type in Jira
 */
public enum JiraIssueType {

	/**
	 * These are turned into Jira key strings by JiraIssueTypeConfig.getJsonKey.
	 */
	CCC_TEXTSTELLE, CCC_FALL
}
