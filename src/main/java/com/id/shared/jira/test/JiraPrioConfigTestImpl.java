/*
 * Maps priority enum constants to fixed integer IDs, and unmapped constants give 0. The IDs are
 * not ordered by severity: LOWER_THAN_LOWEST gets 10005, far above HIGH's 2, so callers must not
 * compare them as ranks.
 */
package com.id.shared.jira.test;

import com.id.shared.jira.config.JiraPrioConfig;
import com.id.shared.jira.config.JiraPriority;

public class JiraPrioConfigTestImpl implements JiraPrioConfig {
    public JiraPrioConfigTestImpl() {}

    @Override
    public int getPrio(JiraPriority prio) {
        switch (prio) {
            case BLOCKER:
                return 10000;
            case CRITICAL:
                return 10002;
            case HIGH:
                return 2;
            case LOW:
                return 4;
            case LOWEST:
                return 5;
            case LOWER_THAN_LOWEST:
                return 10005;
        }
        return 0;
    }
}
