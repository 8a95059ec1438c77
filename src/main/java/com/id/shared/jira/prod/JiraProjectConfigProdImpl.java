package com.id.shared.jira.prod;

import com.id.shared.jira.config.JiraProjectConfig;

public class JiraProjectConfigProdImpl implements JiraProjectConfig
{
	private final static String PROJECT_KEY_SEG = "SEG";

	/**
	 * Has no trailing slash, because JiraApiConfigImpl adds "/" before each path.
	 */
	public static final String ENV_URI = "https://jira.example";

	@Override
	public String getProjectKeySeg()
	{
		return PROJECT_KEY_SEG;
	}

	/**
	 * Base URI of the production Jira instance; the system property "jira.uri" (e.g. http://127.0.0.1:PORT) overrides it.
	 */
	@Override
	public String getEnvUri()
	{
		return System.getProperty("jira.uri", ENV_URI);
	}
}
