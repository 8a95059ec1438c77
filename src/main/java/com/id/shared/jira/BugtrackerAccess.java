package com.id.shared.jira;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Operations on the bugtracker. Most methods throw the unchecked BugtrackerAccessException, so
 * callers are not forced to handle it.
 */
public interface BugtrackerAccess {

	/**returns all open bugs the user has access to*/
	List<Issue> getAllSearchBugs() throws BugtrackerAccessException;

	/**returns the requested bug or null if it does not exist*/
	Issue getIssue(String key) throws BugtrackerAccessException;

	/** this method updates the specified issueFields on the  issue with the given <code>key</code>*/
	void updateIssue(String key, List<IssueField> issueFields, String comment) throws BugtrackerAccessException;

	/**sets the status of the issue (with the given <code>key</code>) to open*/
	boolean openIssue(String key, String comment) throws BugtrackerAccessException;

	/**sets the status of the issue (with the given <code>key</code>) to solved*/
	boolean resolveIssue(String key, String comment) throws BugtrackerAccessException;

	/**sets the status of <code>issue</code>  to solved*/
	boolean resolveIssue(Issue issue, String comment) throws BugtrackerAccessException;
	/**requests feedback for the issue with the given <code>key</code>*/
	boolean requestFeedback(String key, String comment) throws BugtrackerAccessException;

	List<Issue> retrieveBugs(String availableCodes) throws BugtrackerAccessException;

	void logout();

	void setReadOnly(boolean x);

	/**returns the substitutions of the codes for the given <code>customField</code> configured in jira<br>
	 * the return value maybe null even if <code>customField</code> is a configured customField<br>
	 * this is necessary because custom-fields may sometimes be used as regular input string by using the value-reference*/
	Map<String, Map<String, String>> getCustomFieldOptions(String customField);

	boolean isReady();

	String getDefaultEncoding();

	void setDatabaseDate(Date date);

	void setServerDate(Date serverDate);

	/**
	 * Unlike most methods here, this also declares the checked RemoteException, so callers must
	 * catch or rethrow it.
	 */
	void updateJiraFields(String issueKey, String comment, String assumption, float degreeOfCompletion, int  testRunBuild, Date testRunDate)
			throws RemoteException, BugtrackerAccessException;

	/**
	 * Also declares the checked RemoteException next to BugtrackerAccessException.
	 */
	void setStatus(String key, String comment, String statusText) throws RemoteException,	BugtrackerAccessException;

	Map<String, String> getStatusIds();

	Map<String, String> getCustomFieldIds();

	String getOption(String key);

	Map<String, String> getIssueTypes();

	Map<String, String> getPriorities();

	/** @param jiraProjectKey : primary code number of the given project */
	Map<String, String> getComponents(String jiraProjectKey);
}
