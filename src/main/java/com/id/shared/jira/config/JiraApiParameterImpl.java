/*
 * Supplies fixed API limits and the default encoding, the same for every environment, since
 * JiraConfiguration creates it for TEST and PRODUCTION alike.
 */
package com.id.shared.jira.config;

/**
 * Implementation of {@link JiraApiParameter}.
 * 
 */
public class JiraApiParameterImpl implements JiraApiParameter {

    /** Default encoding used by utils and API. */
    public static final String DEFAULT_ENCODING = "ISO-8859-1";

    @Override
    public String getDefaultEncoding() {
        return DEFAULT_ENCODING;
    }

    @Override
    public int getMaxIssues() {
        return 10000;
    }

    @Override
    public int getMaxConnectionAttempts() {
        return 30;
    }

    @Override
    public int getChunkSize() {
        return 100;
    }

    @Override
    public long getPauseLength() {
        // Milliseconds, so 5000 is a five-second pause.
        return 5000l;
    }
}
