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
	 * Base URI of the production Jira instance.
	 */
	@Override
	public String getEnvUri()
	{
		return ENV_URI;
	}
}
