/*
 * Gives the issue type ID string for CCC_FALL and CCC_TEXTSTELLE; any other constant falls to the
 * default branch and yields an empty string.
 */
package com.id.shared.jira.test;

import com.id.shared.jira.config.JiraIssueType;
import com.id.shared.jira.config.JiraIssueTypeConfig;

public class JiraIssueTypeConfigTestImpl implements JiraIssueTypeConfig{

    public JiraIssueTypeConfigTestImpl(){}

    @Override
    public String getJsonKey(JiraIssueType jiraIssueType) {
        switch (jiraIssueType) {
            case CCC_FALL:
                return "10134";
            case CCC_TEXTSTELLE:
                return "10117";
            default:
                return "";
        }
    }
}
