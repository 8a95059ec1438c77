/*
 * Lists the roles a JIRA account can hold, each with a display label; JiraAccountManager tags
 * accounts with these and looks them up by role.
 */
package com.id.shared.jira.config;

/**
 * Enum for configuration used to manage assignees for JIRA projects.
 * 
 */
public enum JiraAccountType {
    DEV("Developer"), ARDEN_DEV("Arden Developer"), SEGMENTATION_DEV("Segmentation Developer"), INDEXATION_DEV("Indexation Developer"), DF_DEV("DF Developer"), BACKUP_ASSIGNEE("Backup Assignee"), BACKUP_TESTER("Backup Tester"), NOTIFICATION_BLACKLIST("Blacklist Notification"), CLOUD_DUMMY("Cloud dummy tester"),SERVICE_ACCOUNT_TEST("Service Account - Test"),SERVICE_ACCOUNT_PROD("Service Account - Production");

    private String label;
   
    private JiraAccountType(String name){
        this.label = name;
    }
    
    /**
     * Used in the warning logged when a type maps to several accounts.
     */
    public String getLabel() {
        return this.label;
    }
}
