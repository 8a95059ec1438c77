/*
 * Maps a component to a project-specific id string, known only for project key SEG.
 */
package com.id.shared.jira.config;

/**
 * Returns all JIRA components used by the JIRA projects.
 *
 */
public class JiraComponentConfigImpl implements JiraComponentConfig{

    @Override
    public String getComponentMapping(JiraComponent component, String projectKey) {
        // projectKey must be non-null; any other key, or an unmapped component, gives an empty
        // string.
        if (projectKey.equals("SEG"))
            return getComponentMappingSeg(component);
        return "";
    }

    private static String getComponentMappingSeg(JiraComponent component) {
        switch(component) {
            case UNGEKLAERT_UNBEKANNT:
                return "12470";
            default: return "";
        }
    }
}
