package com.id.shared.jira.config;

/**
 * Project-specific component JIRA issues (custom fields). This
 * enum has to be customized corresponding to the chosen component labels!
 *
 */
public enum JiraComponent {
    /**
     * JiraComponentConfigImpl maps this only for project key SEG.
     */
    UNGEKLAERT_UNBEKANNT
}
