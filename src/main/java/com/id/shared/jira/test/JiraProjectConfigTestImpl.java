/*
 * Supplies the fixed project key and the tracker base URI; a system property can redirect the URI
 * at run time.
 */
package com.id.shared.jira.test;

import com.id.shared.jira.config.JiraProjectConfig;

public class JiraProjectConfigTestImpl implements JiraProjectConfig {
    private static final String PROJECT_KEY_SEG = "SEG";
    private static final String ENV_URI = "https://tracker-sandbox.example";

    public JiraProjectConfigTestImpl(){}

    @Override
    public String getProjectKeySeg() {
        return PROJECT_KEY_SEG;
    }

    /**
     * The system property "jira.uri" (e.g. http://127.0.0.1:PORT) overrides the sandbox URI.
     */
    @Override
    public String getEnvUri() {
        // System.getProperty falls back to ENV_URI only when the property is unset; a property set
        // to an empty string is returned as it is.
        return System.getProperty("jira.uri", ENV_URI);
    }
}
