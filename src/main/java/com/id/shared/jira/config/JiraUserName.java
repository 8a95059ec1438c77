package com.id.shared.jira.config;

/**
 * SEG Defaultuser der in Abhaengigkeit der Umgebung den richtigen Value liefert
 *
 */
public class JiraUserName {

	/**
	 * Set only in the constructor. value() returns it unchanged, including null.
	 */
	private String userNameValue;

	public JiraUserName(String userNameValue) {
		this.userNameValue = userNameValue;
	}

	public String value() {
		return userNameValue;
	}
}
