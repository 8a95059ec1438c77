/*
 * Maps two status enums to integer status IDs through two overloads of getStatus, one for
 * JiraStatus and one for NonSegJiraStatus; Java picks the overload from the argument's static type
 * at compile time.
 */
package com.id.shared.jira.test;

import com.id.shared.jira.config.JiraStatus;
import com.id.shared.jira.config.JiraStatusConfig;
import com.id.shared.jira.config.NonSegJiraStatus;

public class JiraStatusConfigTestImpl implements JiraStatusConfig {

    public JiraStatusConfigTestImpl() {
    }

    @Override
    public int getStatus(JiraStatus jiraStatus) {
        switch (jiraStatus) {
            case OPEN:
                return 1;
            case IN_PROGRESS:
                return 10171;
            case REOPENED:
                return 4;
            case RESOLVED:
                return 5;
            case CLOSED:
                return 6;
            case FEEDBACK:
                return 10111;
            case FUNCTIONAL_ACCEPTANCE:
                return 10107;
            // NONE returns -1, which stays apart from the 0 that an unmapped constant gives, so a
            // caller can tell an explicit no-status from a missing mapping.
            case NONE:
                return -1;
        }
        return 0;
    }

    @Override
    public int getStatus(NonSegJiraStatus jiraStatus) {
        switch (jiraStatus) {
            case INVALID:
                return 10138;
            case READY:
                return 10105;
            case DONE:
                return 10172;
        }
        return 0;
    }
}
