package com.id.shared.jira.config;

/**
 * Representation for general JIRA parameter such as encoding, connection
 * parameter and so on.
 * 
 */
public interface JiraApiParameter {
    /**
     * Default encoding used by utils and API.
     * 
     * @return the default encoding
     */
    String getDefaultEncoding();
    
    /**
     * Max number of issues that can be retrieved with a GET JQL query.
     * 
     * @return the number of maximum issues
     */
    public int getMaxIssues();
    
    /**
     * Max number of connection attempts.
     * 
     * @return the number of attempts 
     */
    public int getMaxConnectionAttempts();
    
    /**
     * Max chunk size.
     * 
     * @return the value for the maximum chunk size
     */
    public int getChunkSize();
    /**
     * Defining the pause between the single post/delete requests when issue links are created/deleted
     * in milliseconds.
     * @return a number representing the length of the pause between the requests
     */
    public long getPauseLength();
}
