package com.id.shared.jira.config;

/**
 * Arten von Jira Feldern
 *
 */
public enum JiraFieldType {
	/**
	 * JiraField has one is-method per type, so a new type needs its own.
	 */
	BASIC, // Jira basis Felder
	OPTION, // Jira Listen Felder
	IEE, // Jira custom Felder
	SEG // Jira SEG Felder
}
