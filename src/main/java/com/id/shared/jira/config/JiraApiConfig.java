/*
 * Builds JIRA REST endpoint strings from issue ids, project keys, JQL or option ids; the login
 * check, for example, requests the endpoint for a single issue key.
 */
package com.id.shared.jira.config;

import java.io.UnsupportedEncodingException;

/**
 * Producing part of API endpoints for JIRA.
 * 
 */
public interface JiraApiConfig {

    String getComponents(final String project);
    String getAssignableUserEndpoint(String project);
    String getTransitions(final String issueId);
    String getSearchBugsEndpoint();
    String getIssueWithoutCommentsByIssueID(String issueID);
    String getIssueEndpoint(String bugtrackerId);
    String setIssueEndpoint();
    /**
     * The only method declaring a checked exception, so callers must handle
     * UnsupportedEncodingException.
     */
    String getIssuesJQLEndpoint(String jql) throws UnsupportedEncodingException;
    String getIssuesEndpoint(String jql, int startAt, String fields);
    String getIssueEditMeta(String issueId);
    String getCustomFieldOption(int optionId);
    String getStatus();
    String getFields();
    String getOption(String optionId);
    String getIssueTypes();
    String getPriorities();
    String getBrowse();
}
