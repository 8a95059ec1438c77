package com.id.shared.jira.config;

import java.util.List;

/**
 * Provides account for certain functions e.g. editable issues
 * 
 */
public interface JiraAccountConfig {
    String getServiceUserId();

    String getUserName(JiraAccountType type);
    
    List<String> getUserNames(JiraAccountType type);

    /**
     * Holds every address of the type in one string, comma separated in the implementation.
     */
    String getEmailAdresses(JiraAccountType type);
}
