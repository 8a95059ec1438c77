/*
 * Answers account queries by delegating to JiraAccountManager's static table: the constructor
 * fixes a service account from the environment, and the lookups by type turn matching accounts
 * into account-id strings or a comma-joined mail list.
 */
package com.id.shared.jira.config;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter used to access user data within enums.
 * 
 */
public class JiraAccountConfigImpl implements JiraAccountConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraAccountConfigImpl.class);

    private final JiraAccount serviceAccount; 

    /**
     * TEST selects SERVICE_ACCOUNT_TEST and any other environment SERVICE_ACCOUNT_PROD; the table
     * holds exactly one account for each, and a null env throws NullPointerException.
     */
    public JiraAccountConfigImpl(JiraEnvironment env){
        if(env.equals(JiraEnvironment.TEST)){
            this.serviceAccount = JiraAccountManager.getUser(JiraAccountType.SERVICE_ACCOUNT_TEST);
        } else {
            this.serviceAccount = JiraAccountManager.getUser(JiraAccountType.SERVICE_ACCOUNT_PROD);
        }


    }

    /**
     * Returns the service account's mail address, not its account id.
     */
    public String getServiceUserId() {
        return this.serviceAccount.getMailAddress();
    }

    /**
     * Returns the account id, not the user name, of the account getUser(type) picks, or null when
     * none matches or its id is null.
     */
    public String getUserName(JiraAccountType type) {
        JiraAccount account = JiraAccountManager.getUser(type);
        if (account == null ) {
            return null;
        }
        if (account.accountId() == null) {
            return null; 
        }
        return account.accountId().value();
    }

    public List<String> getUserNames(JiraAccountType type) {
        List<String> accountIds = new ArrayList<String>();
        List<JiraAccount> accounts = JiraAccountManager.getUsers(type);
        for (JiraAccount a : accounts) {
            if (a.accountId() != null) {
                accountIds.add(a.accountId().value());
            }
        }
        return accountIds;
    }

    /**
     * Joins non-null mail addresses with commas and no spaces, e.g. mails a and b give "a,b"; no
     * accounts give an empty string.
     */
    public String getEmailAdresses(JiraAccountType type){
        StringBuilder sb = new StringBuilder();
        List<JiraAccount> accounts = JiraAccountManager.getUsers(type);
        for (JiraAccount a : accounts) {
            if (a.getMailAddress() == null) {
                continue;
            }
            if (sb.length() == 0) {
                sb.append(a.getMailAddress());
                continue;
            }
            sb.append("," + a.getMailAddress());
        }
        return sb.toString();
    }
}
