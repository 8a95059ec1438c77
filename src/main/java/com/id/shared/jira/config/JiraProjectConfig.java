package com.id.shared.jira.config;

/**
 * Umgebungsabhaengige Jira Projekt Konfiguration.
 *
 */

public interface JiraProjectConfig {

	/**
	 * @return Jira Project Key fuer die Umgebung/Stage {}-SEG
	 */
	public String getProjectKeySeg();

	/**
	 * 
	 * @return Basis-URI der Jira REST API fuer die Umgebung
	 */
	public String getEnvUri();

}
