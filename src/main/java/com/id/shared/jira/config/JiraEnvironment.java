package com.id.shared.jira.config;

/**
 * JIRA environments used by tests. This differentiation is necessary for 
 * access to test users, custom fields and so on.
 *
 */
public enum JiraEnvironment {
    /**
     * JiraConfiguration and JiraAccountConfigImpl treat anything other than TEST as production.
     */
    TEST, PRODUCTION
}
