package com.id.shared.jira.config;

/**
 * Mapping von {@link JiraStatus} aud ein Integer, welches Int auf einen Jira
 * Status verweist.
 */
public interface JiraStatusConfig {

    /**
     * Overloaded: JiraStatus and NonSegJiraStatus values each map to an int.
     */
    public int getStatus( JiraStatus state);

	public int getStatus(NonSegJiraStatus state);
}
