/*
 * Lists priority levels that JiraPrioConfig turns into integers.
 */
package com.id.shared.jira.config;

/**
 * Moegliche Prioritaeten
 */
public enum JiraPriority {
	BLOCKER, CRITICAL, HIGH, LOW, LOWEST, LOWER_THAN_LOWEST
}
