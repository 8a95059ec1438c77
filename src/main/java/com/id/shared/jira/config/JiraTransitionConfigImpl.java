/*
 * Gives the numeric Jira transition id for each JiraTransition, e.g. DONE yields 80 and RESOLVE
 * yields 5. The two error constants map to -1 and -2 rather than to a transition id.
 */
package com.id.shared.jira.config;

public class JiraTransitionConfigImpl implements JiraTransitionConfig {

    @Override
    public int getTransition( JiraTransition jiraTransition) {

        switch (jiraTransition) {
	        case INVALID:
	            return 951;
	        case AUTO_CLOSE:
	            return 1001;
	        case AUTO_REOPEN:
	            return 1021;
	        case OPEN:
	            return 3;
	        case CLOSE:
	            return 2;
	        case RESOLVE:
	            return 5;
	        case DONE:
	            return 80;
	        case FEEDBACK_FROM_OPEN:
	            return 711;
	        case FEEDBACK_FROM_RESOLVED:
	            return 731;
	        case FEEDBACK_FROM_REOPENED:
	            return 741;
	        case FEEDBACK_FROM_PROGRESS:
	            return 721;
	        case CLOSE_FROM_RESOLVED:
	            return 701;
	        // CLOSE_FROM_RESOLVED and CLOSE_CLOSE both give 701, so the id alone does not show
	        // which was requested.
	        case CLOSE_CLOSE:
	            return 701;
	        case GIVE_FEEDBACK:
	            return 751;
	        case APPROVAL:
	            return 761;
	        case ERROR_INAPRORIATE_STATUS:
	            return -1;
	        case ERROR_NOT_IN_RESOLVED:
	            return -2;
	        // Every constant is matched above, so no current value returns 0.
	        default:
	            return 0;
        }
    }
}
