package com.id.shared.jira.config;

/**
 * Jira Feld Keys bzw. die Felder fuer die PUT-Nachricht
 */
public enum JiraResponseKey {
	/**
	 * Each constant needs a case in JiraResponseConfigImpl; otherwise its mapping is an empty
	 * string.
	 */
	ACCOUNT_KEY, KEY, PARENT, ATTACHMENT, ENVIRONMENT, DESCRIPTION, CHANGELOG, HISTORIES, AUTHOR, CREATED, ITEMS, FIELD, TIMETRACKING, ID, STATUS, ACCOUNT_ID, NAME, ASSIGNEE, ACTIVE, REPORTER, VALUE, FIELDS, ALLOWED_VALUES, COMPONENTS, ISSUETYPES, PRIORITY, RESOLUTION, RESOLUTIONDATE, UPDATED, PROJECT, ISSUETYPE, SUMMARY, DISPLAYNAME, TRANSITION
}
