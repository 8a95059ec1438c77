/*
 * Maps each BASIC-tagged JiraField to its key in Jira JSON.
 */
package com.id.shared.jira.config;

public class JiraFieldConfigBasicImpl implements JiraFieldConfig {

	@Override
	public String getFieldMapping(JiraField jf) {

		// A null argument makes the enum switch throw NullPointerException.
		switch (jf) {

		case ORIGINAL_ESTIMATE:
			return "originalEstimate";
		case ORIGINAL_ESTIMATE_SECONDS:
			return "originalEstimateSeconds";
		case REMAINING_ESTIMATE:
			return "remainingEstimate";
		case REMAINING_ESTIMATE_SECONDS:
			return "remainingEstimateSeconds";
		case TIME_SPENT:
			return "timeSpent";
		case TIME_SPENT_SECONDS:
			return "timeSpentSeconds";
		case NAME_ISSUE:
			return "issueKey";
		case ASSIGNEE:
			return "assignee";
		case NAME_ACTION:
			return "action";
		// Every non-basic field, e.g. CASE_ID, lands here and gets an empty string instead of an
		// exception.
		default:
			return "";
		}
	}
}
