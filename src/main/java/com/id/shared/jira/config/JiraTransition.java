package com.id.shared.jira.config;

/**
 * Transitions fuer {@link JiraStatus}, damit ein {@link JiraStatus} auf
 * ein anderes {@link JiraStatus} geaendert werden kann.
 */
public enum JiraTransition {

	/**
	 * The ERROR constants map to -1 and -2 in JiraTransitionConfigImpl. All the others map to
	 * positive IDs.
	 */
	INVALID, AUTO_CLOSE, AUTO_REOPEN, OPEN, CLOSE, RESOLVE, DONE, FEEDBACK_FROM_OPEN, FEEDBACK_FROM_RESOLVED, FEEDBACK_FROM_REOPENED, FEEDBACK_FROM_PROGRESS, CLOSE_FROM_RESOLVED, CLOSE_CLOSE, GIVE_FEEDBACK, APPROVAL, ERROR_INAPRORIATE_STATUS, ERROR_NOT_IN_RESOLVED

}
