/*
 * Maps each JiraResponseKey to the literal key used in Jira JSON requests and responses, so
 * callers look keys up here rather than repeating string literals. A null argument makes the enum
 * switch throw NullPointerException.
 */
package com.id.shared.jira.config;

public class JiraResponseConfigImpl implements JiraResponseConfig {

	@Override
	public String getJsonKeyMapping(JiraResponseKey name) {
		switch (name) {
		// ACCOUNT_KEY and ACCOUNT_ID both yield "accountId", so either constant reads the same
		// JSON key.
		case ACCOUNT_KEY:
			return "accountId";
		case KEY:
			return "key";
		case PARENT:
			return "parent";
		case ATTACHMENT:
			return "attachment";
		case ENVIRONMENT:
			return "environment";
		case DESCRIPTION:
			return "description";
		case CHANGELOG:
			return "changelog";
		case HISTORIES:
			return "histories";
		case AUTHOR:
			return "author";
		case CREATED:
			return "created";
		case ITEMS:
			return "items";
		case FIELD:
			return "field";
		case TIMETRACKING:
			return "timetracking";
		case ID:
			return "id";
		case STATUS:
			return "status";
		case ACCOUNT_ID:
			return "accountId";
		case NAME:
			return "name";
		case ASSIGNEE:
			return "assignee";
		case ACTIVE:
			return "active";
		case REPORTER:
			return "reporter";
		case VALUE:
			return "value";
		case FIELDS:
			return "fields";
		// Keys follow Jira's spelling rather than the constant's underscores: allowedValues and
		// displayName are camel case, while issuetypes, resolutiondate and timetracking stay all
		// lower case.
		case ALLOWED_VALUES:
			return "allowedValues";
		case COMPONENTS:
			return "components";
		case ISSUETYPES:
			return "issuetypes";
		case PRIORITY:
			return "priority";
		case RESOLUTION:
			return "resolution";
		case RESOLUTIONDATE:
			return "resolutiondate";
		case UPDATED:
			return "updated";
		case PROJECT:
			return "project";
		case ISSUETYPE:
			return "issuetype";
		case SUMMARY:
			return "summary";
		case DISPLAYNAME:
			return "displayName";
		case TRANSITION:
			return "transition";
		// Every current JiraResponseKey constant has a case, so none reaches this empty string.
		default:
			return "";
		}
	}
}
