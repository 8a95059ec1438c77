/*
 * Wraps one account id string, read back unchanged through value().
 */
package com.id.shared.jira.config;

public class JiraAccountId {
    private String accountIdValue; 
    
    public JiraAccountId(String value){
        this.accountIdValue = value;
    }

    public String value(){
        return this.accountIdValue; 
    }
}
