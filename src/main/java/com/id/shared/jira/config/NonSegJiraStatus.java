package com.id.shared.jira.config;

/**
 * External Status Input from user,if its not from a system user
 *
 */
public enum NonSegJiraStatus {

	/**
	 * Mapped to Jira status integers by the second JiraStatusConfig.getStatus overload.
	 */
	DONE, INVALID, READY, APPROVAL
}
