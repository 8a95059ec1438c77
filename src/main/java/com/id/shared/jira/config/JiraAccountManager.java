/*
 * Holds a fixed, unmodifiable set of JIRA accounts, each tagged with one or more account types,
 * and answers lookups over it through static methods only. A single lookup by identifier tries
 * user names first and falls back to account ids, while lookups by type either collect every
 * tagged account or reduce that list to its first entry. When several accounts match, the first in
 * the list wins, and that list follows HashSet iteration order, which is not defined, so the
 * account chosen for a type shared by several accounts can differ between runs. A miss is logged
 * as an error and returned as null.
 */
package com.id.shared.jira.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the known JIRA accounts and lookups by user name, account id or
 * account type.
 */
public final class JiraAccountManager {


    /**
     * Private constructor: the class exposes only static lookups over a constant table.
     */
    private JiraAccountManager(){};
    private static final Logger LOGGER = LoggerFactory.getLogger(JiraAccountManager.class);

    /**
     * Personal JIRA accounts and service accounts for technical JIRA accounts: User
     * name versus account id.
     */
    private static final Set<JiraAccount> AVAILABLE_ACCOUNTS =  Collections.unmodifiableSet(new HashSet<JiraAccount>(Arrays.asList(
            new JiraAccount(new JiraUserName("service.prod@company.example"), new JiraAccountId("63ee2f639e626e54cc5c088a"), Collections.unmodifiableSet(java.util.EnumSet.of(JiraAccountType.SERVICE_ACCOUNT_PROD)),"service.prod@company.example"),
            new JiraAccount(new JiraUserName("service.test@company.example"), new JiraAccountId("60d987cf285656006a5aea8d"), Collections.unmodifiableSet(java.util.EnumSet.of(JiraAccountType.SERVICE_ACCOUNT_TEST)),"service.test@company.example"),
            new JiraAccount(new JiraUserName("dev.one@company.example"), new JiraAccountId("6051eae806cbba006af80112"), Collections.unmodifiableSet(java.util.EnumSet.of(JiraAccountType.DEV, JiraAccountType.DF_DEV, JiraAccountType.BACKUP_ASSIGNEE, JiraAccountType.NOTIFICATION_BLACKLIST, JiraAccountType.CLOUD_DUMMY)),"dev.one@company.example"),
            new JiraAccount(new JiraUserName("dev.two@company.example"), new JiraAccountId("557058:07338f56-2438-4e52-8280-efdb9dceb92e"), Collections.unmodifiableSet(java.util.EnumSet.of(JiraAccountType.DEV, JiraAccountType.DF_DEV, JiraAccountType.NOTIFICATION_BLACKLIST, JiraAccountType.ARDEN_DEV)),"dev.two@company.example"),
            new JiraAccount(new JiraUserName("dev.three@company.example"), new JiraAccountId("60223f69e61248006955533e"), Collections.unmodifiableSet(java.util.EnumSet.of(JiraAccountType.DEV)),"dev.three@company.example"),
            new JiraAccount(new JiraUserName("dev.four@company.example"), new JiraAccountId("6022547e4fb89e0070b0d837"), Collections.unmodifiableSet(java.util.EnumSet.of(JiraAccountType.DEV)),"dev.four@company.example"),
            new JiraAccount(new JiraUserName("dev.five@company.example"), new JiraAccountId("60215f6cc4ec0f006e76c7ad"), Collections.unmodifiableSet(java.util.EnumSet.of(JiraAccountType.DEV)),"dev.five@company.example"),
            new JiraAccount(new JiraUserName("dev.six@company.example"), new JiraAccountId("63887c933c26ca7fa0d5ac0e"), Collections.unmodifiableSet(java.util.EnumSet.of(JiraAccountType.SEGMENTATION_DEV, JiraAccountType.NOTIFICATION_BLACKLIST)),"dev.six@company.example"),
            new JiraAccount(new JiraUserName("dev.seven@company.example"), new JiraAccountId("63887ccf00cb2fc3f98a8f12"), Collections.unmodifiableSet(java.util.EnumSet.of(JiraAccountType.CLOUD_DUMMY, JiraAccountType.NOTIFICATION_BLACKLIST)),"dev.seven@company.example"),
            new JiraAccount(new JiraUserName("dev.eight@company.example"), new JiraAccountId("63887c93a593cb822e97671c"), Collections.unmodifiableSet(java.util.EnumSet.of(JiraAccountType.NOTIFICATION_BLACKLIST)),"dev.eight@company.example"),
            new JiraAccount(new JiraUserName("ws"), new JiraAccountId(""), Collections.unmodifiableSet(java.util.EnumSet.of(JiraAccountType.INDEXATION_DEV)),""),
            new JiraAccount(new JiraUserName("DiacosTester"), new JiraAccountId("63887d83f48fbd9b62d872ca"), Collections.unmodifiableSet(java.util.EnumSet.of(JiraAccountType.BACKUP_TESTER)), "")
            )));

    /**
     * Provides an user by searching for the user name and, if none matches, for
     * the mapped account id. If more than one matching account exist only the
     * first one will be used.
     * 
     * @param userName the user name or account id
     * @return the matching Jira account, or null if none exists
     */
    public static JiraAccount getUser(String userName) {
        // Starts empty so a null name skips the user-name search and falls through to the id
        // search, which matches nothing because equals(null) is false; the result is then null.
        List<JiraAccount> accounts = new ArrayList<>();
        if(userName != null)
        {
            accounts = AVAILABLE_ACCOUNTS.stream().filter(u -> (u.userName().value()).equals(userName)).collect(Collectors.toList());

        }
        // Runs only when no user name matched, comparing against account ids and skipping accounts
        // whose id is null. E.g. passing an id string that is no user name finds its account here.
        if(accounts.isEmpty()){
            accounts = AVAILABLE_ACCOUNTS.stream().filter(u -> ((u.accountId() != null) && ((u.accountId().value()).equals(userName)))).collect(Collectors.toList());
        }
        JiraAccount user = null;
        if (accounts.isEmpty()) {
            LOGGER.error("The provided JIRA user name does not exist" + userName);
        } else {
            // Both branches return the first element; several matches only add a warning.
            if (accounts.size() > 1) {
                LOGGER.warn("Based on the given identifier more than one account was retrieve. Choose the first one.");
                user = accounts.get(0);
            } else {
                user = accounts.get(0);
            }
        }
        return user;
    }

    /**
     * Scans every account's type set and returns a new mutable list of those holding the type,
     * empty when none does, as for a null type. With the table shown, DEV yields five accounts.
     */
    public static List<JiraAccount> getUsers(JiraAccountType account) {
        List<JiraAccount> usersWithEnums = new ArrayList<>();

        for (JiraAccount a: AVAILABLE_ACCOUNTS) {
            for (JiraAccountType jT: a.assignedTypes()) {
                // contains compares by identity, as JiraAccount declares no equals.
                if (jT.equals(account) && !usersWithEnums.contains(a)) {
                    usersWithEnums.add(a);
                }
            }
        }

        return usersWithEnums;
    }

    /**
     * Picks one account for a type from getUsers, or null with an error log when none has it.
     * SERVICE_ACCOUNT_TEST and SERVICE_ACCOUNT_PROD have one account each, while for DEV the pick
     * depends on set order.
     */
    public static JiraAccount getUser(JiraAccountType account) {
        List<JiraAccount> accounts = getUsers(account);
        JiraAccount user = null;
        if (accounts.isEmpty()) {
            LOGGER.error("The provided JIRA user name does not exist" + account);
        } else {
            if (accounts.size() > 1) {
                LOGGER.warn(
                        "Based on the provided account type {} multiple Jira " + "accounts exist. But only the first will be used.",
                        account.getLabel());
                user = accounts.get(0);
            } else {
                user = accounts.get(0);
            }
        }
        return user;
    }
}
