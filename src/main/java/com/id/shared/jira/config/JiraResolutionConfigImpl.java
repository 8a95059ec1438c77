/*
 * Maps each JiraResolution to the id string sent for Jira's resolution field.
 */
package com.id.shared.jira.config;

public class JiraResolutionConfigImpl implements JiraResolutionConfig {

	@Override
	public String getResolution(JiraResolution jiraResolution) {

		switch (jiraResolution) {
		case RESOLVED:
			return "1";
		case WONT_FIX:
			return "2";
		case NOT_REPRODUCIBLE:
			return "5";
		// All three current constants are matched, so none reaches this.
		default:
			return "0";

		}
	}
}
