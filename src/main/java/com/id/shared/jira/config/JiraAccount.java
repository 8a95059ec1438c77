/*
 * Bundles one JIRA account's user name, account id, mail address and assigned account types;
 * JiraAccountManager builds its account table from these and filters it by name, id or type.
 */
package com.id.shared.jira.config;

import java.util.Set;

/**
 * Represents a JIRA user account.
 * 
 */
public class JiraAccount {
    private Set<JiraAccountType> assignedAccountTypes; 
    
    private final JiraUserName userName; 
    private final JiraAccountId accountId; 
    private final String mailAddress;
    
    public JiraAccount(JiraUserName name, JiraAccountId id, Set<JiraAccountType> types, String mailAdress){
        this.userName = name; 
        this.accountId = id; 
        // Stored as passed, without a copy, so assignedTypes returns the caller's set itself.
        this.assignedAccountTypes = types;
        this.mailAddress = mailAdress;
    }
    
    public Set<JiraAccountType> assignedTypes(){
        return this.assignedAccountTypes;
    }

    public JiraUserName userName(){
        return this.userName;
    }

    public JiraAccountId accountId(){
        return this.accountId;
    }

    public String getMailAddress() {
        return this.mailAddress;
    }
}
