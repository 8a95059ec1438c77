package com.id.shared.jira.config;

/**
 * Bestimmt den Jira transition int Wert (z.B. DONE hat den Wert 80)
 */
public interface JiraTransitionConfig {

    public int getTransition( JiraTransition jiraTransition);
}
