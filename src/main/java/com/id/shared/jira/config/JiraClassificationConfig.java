package com.id.shared.jira.config;

/**
 * Providing classifications used to manage issues.
 * 
 */
public interface JiraClassificationConfig {

    /**
     * Provides the numeric value mapped to the given classification.
     * 
     * @return numeric  mapped value
     */
     int getClassification(JiraClassification classification);
}
