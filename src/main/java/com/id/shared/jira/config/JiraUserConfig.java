/*
 * Supplies the user id and password used for Jira.
 */
package com.id.shared.jira.config;

import java.util.Optional;

public interface JiraUserConfig {

    public String getUserId();

    public String getPassword(Optional<String> u);

}
