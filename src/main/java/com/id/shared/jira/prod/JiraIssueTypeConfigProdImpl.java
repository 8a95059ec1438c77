/*
 * Returns the id string for the two listed issue types; any other constant leaves the switch
 * without a match and gets an empty string.
 */
package com.id.shared.jira.prod;

import com.id.shared.jira.config.JiraIssueType;
import com.id.shared.jira.config.JiraIssueTypeConfig;

public class JiraIssueTypeConfigProdImpl implements JiraIssueTypeConfig
{
	@Override
	public String getJsonKey(final JiraIssueType issueType)
	{
		switch (issueType)
		{
			case CCC_FALL:
				return "10042";
			case CCC_TEXTSTELLE:
				return "10026";
		}
		return "";
	}
}
