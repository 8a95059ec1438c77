package com.id.shared.jira.config;

/**
 * Provides componentsMappings used by the JIRA projects.
 *
 */
public interface JiraComponentConfig {

    /**
     * Provides the component type
     *
     * @param component, projectKey
     * @return the component type
     */
    String getComponentMapping(JiraComponent component, String projectKey);
}
