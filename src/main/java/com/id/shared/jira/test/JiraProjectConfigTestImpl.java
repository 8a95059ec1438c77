package com.id.shared.jira.test;

import com.id.shared.jira.config.JiraProjectConfig;

/**
 * Returns a constant project key and the base URI of the sandbox tracker. Neither value varies
 * between instances.
 */
public class JiraProjectConfigTestImpl implements JiraProjectConfig {
    private static final String PROJECT_KEY_SEG = "SEG";
    private static final String ENV_URI = "https://tracker-sandbox.example";

    public JiraProjectConfigTestImpl(){}

    @Override
    public String getProjectKeySeg() {
        return PROJECT_KEY_SEG;
    }

    @Override
    public String getEnvUri() {
        return ENV_URI;
    }
}
