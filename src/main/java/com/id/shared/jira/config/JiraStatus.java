package com.id.shared.jira.config;

/**
 * Moegliche Jira Status
 */
public enum JiraStatus {

    /**
     * Integer IDs come from JiraStatusConfig.getStatus. The line comments name the matching SEG
     * status.
     */
    NONE, 	
	OPEN, 				//means statusIdent open (new) in SEG
	IN_PROGRESS,
	REOPENED,
	RESOLVED, 			//means statusIdent ready in SEG
	CLOSED, 			//means statusIdent done in SEG
	FEEDBACK,			//means statusIdent give feedback in SEG 
	FUNCTIONAL_ACCEPTANCE //means statusIdent approval in SEG 
}
