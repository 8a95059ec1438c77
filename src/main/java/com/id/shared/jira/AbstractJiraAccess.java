package com.id.shared.jira;

import com.id.shared.LogUtils;
import com.id.shared.app.util.TextUtils;
import com.id.shared.jira.config.JiraAccountConfig;
import com.id.shared.jira.config.JiraAccountType;
import com.id.shared.jira.config.JiraApiParameter;
import com.id.shared.jira.config.JiraConfiguration;
import com.id.shared.jira.config.JiraField;
import com.id.shared.jira.config.JiraFieldConfig;
import com.id.shared.jira.config.JiraPrioConfig;
import com.id.shared.jira.config.JiraPriority;
import com.id.shared.jira.config.JiraResolution;
import com.id.shared.jira.config.JiraResolutionConfig;
import com.id.shared.jira.config.JiraStatus;
import com.id.shared.jira.config.JiraStatusConfig;
import com.id.shared.jira.config.JiraTransition;
import com.id.shared.jira.config.JiraTransitionConfig;
import com.id.shared.jira.config.MantisStatus;
import com.id.shared.jira.config.MantisStatusConfig;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public abstract class AbstractJiraAccess implements BugtrackerAccess {

	/** Default estimate for creating a search bug */
	public static final int DEFAULT_SEARCHBUG_ESTIMATE_SECONDS = 2 * 60 * 60;
	
	/** The string used in JIRA to distinguish between bugs, that are solved 
	 * only in the database, without a code modification */
	public static final String VALUE_RESOLVED_IN_DB = "Behoben in Datenbank";

	/** The logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractJiraAccess.class);
	static {
		// Runs once on class load. The log file name is read from the system property "bt.logger"
		// at that moment.
		initLogger(LOGGER);
	}

	/**
	 * Action types that we perform on a Bug.
	 * We need this enum for some logic depending on whether we want to reopen, 
	 * request feedback etc.
	 */
	protected enum ActionType {
		OPEN, REQUEST_FEEDBACK, REQUEST_APPROVAL, GIVE_FEEDBACK, @Deprecated DONE, CLOSE_CLOSE
	}

	/** The date when the build for the server we are testing against was started
	 * This is not the build date of this application. */
	protected Date serverDate = null;

	/** The date when the database for the server we are testing against was updated. */
	protected Date dbDate = null;

	/**
	 * If active is true, bugs are modified.
	 * If active is false then no modifications are made to the Bugs, only log messages.
	 */
	private boolean active = false;

	/**
	 * This map provides jira-action-ids for a certain jira status, which is identified by a key.
	 * A key is composed in the following way: current jira status + '.' + actionType (enums).
	 * 
	 */
	private Map<String, Integer> transitionMap = null; //(String)+(ActionType) ->jira-action-id
	
	/**
	 * SimpleDateFormat keeps mutable state, so this per-instance formatter must not be used from
	 * several threads at once. The pattern yields milliseconds and a numeric zone offset.
	 */
	protected final SimpleDateFormat JIRA_REST_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	/**
	 * Initialize the logger.
	 *
	 * @param localLog            the logger that gets a rolling file appender (file name from system property "bt.logger")
	 */
	static void initLogger(Logger localLog) {

		// A null logger is ignored and gets no file appender.
		if (localLog != null) {
			String logFilename = System.getProperty("bt.logger");
			LogUtils.addRollingFileAppender(localLog, Level.DEBUG, logFilename);
		}
	}

	/** Global static parameters for the jira configuration. */
	protected static JiraConfiguration config = null;
	
	/**
	 * Instantiates a new jira access.
	 * 
	 * @param jiraConfig jira Configuration instance holding all global parameters.
	 */
	public AbstractJiraAccess(JiraConfiguration jiraConfig) {
		// config is static, so this assignment replaces the configuration seen by every instance
		// of every subclass, not just this one.
		config = jiraConfig;
		// Must run after config is set, because the map is built from config's status and
		// transition ids. The parameterless constructor skips this call, which leaves
		// transitionMap null.
		initTransitionMap();
	}
	
	/**
	 * This empty constructor is added for sub classes that still need a parameterless constructor
	 */
	public AbstractJiraAccess() {}
	
	/**
	 * Search for bugs based on the given JQL query.
	 * The search may be split into sequential API calls each retrieving at most chunkSize bugs.
	 * 
	 * @param jqlQuery               The JQL query to search for.
	 * @param maxBugs (optional) if > 0 then this is a hard limit for the number of bugs to return.
	 * @param chunkSize the maximum number of Bugs to return per API call.
	 * @param pauseMsecs the number of pause miliseconds to wait between two consecutive calls.
	 * @return a list of bugs matching the given JIRA-query, an empty list when no bugs were found
	 * @throws BugtrackerAccessException             a bugtracker access exception
	 */
	protected abstract List<Issue> getIssuesFromJqlSearch(String jqlQuery, int maxBugs, int chunkSize, long pauseMsecs)
			throws BugtrackerAccessException;

	/**
	 * Update jira fields.
	 *
	 * @param bugIdent           Identification of a bug (e.g. the ID in jira).
	 * @param comment            the comment comment, not needed if you dont want to write a comment
	 * @param assumption         the assumption help
	 * @param degreeOfCompletion the degree of completion
	 * @param testRunBuild       the test run build (software release version) from which the bugtrcker is created
	 * @param testRunDate        the test run date
	 *
	 * @throws BugtrackerAccessException             a bugtracker access exception
	 */
	@Override
	public void updateJiraFields(String bugIdent, String comment, String assumption, float degreeOfCompletion,
			int testRunBuild, Date testRunDate) throws RemoteException, BugtrackerAccessException {
		// This local shadows the static config field, so the rest of this method reaches the
		// global configuration only through this.config.
		JiraFieldConfig config = this.config.getFields();
		
		Issue issue = getIssue(bugIdent);
		String oldAssumption = "";
		Object obj = issue.getCustomFieldValue(config.getFieldMapping(JiraField.ASSUMPTION));
		if (obj != null)
			oldAssumption = obj.toString();
		
		//Vergleiche mit altem Fortschrittgrad
		int oldGrad = -1;
		obj = issue.getCustomFieldValue(config.getFieldMapping(JiraField.DEGREE_OF_COMPLETION));
		if (obj != null) {
			try {
				oldGrad = (int)Float.parseFloat(obj.toString()); 
			} catch (NumberFormatException e) {
				// unparsable value: no comparison with the old degree
			}
		}
		// Both values are cut to whole percent toward zero. For example, old "60.0" and new 75.8
		// give 60 and 75, and the comment says "verbessert um 15%". Equal whole values add no
		// line.
		int grad = (int) degreeOfCompletion;
		if (comment == null)
			comment = "";
		if (oldGrad >= 0) {
			if (oldGrad < grad)
				comment += "\nErfüllungsgrad verbessert um " + (grad - oldGrad) + "%";
			else if (oldGrad > grad)
				comment += "\nErfüllungsgrad verschlechtert um "  + (oldGrad - grad) + "%";
		}
		
		//Vergleiche mit alter Annahme
		if (!oldAssumption.equals(assumption)) {
			// An empty string stands for "no assumption" on either side. The three branches cover
			// added, removed and replaced.
			if (oldAssumption.equals(""))
				comment += "\nAnnahme hinzugekommen: " + assumption;
			else if (assumption.equals(""))
				comment += "\nAnnahme nicht mehr aktiv: " + oldAssumption;
			else
				comment += "\nStatt Annahme " + oldAssumption + " greift nun Annahme " + assumption;
		}
		
		List<IssueField> fields = new LinkedList<IssueField>();
		fields.add(new IssueField(config.getFieldMapping(JiraField.DEGREE_OF_COMPLETION), (int) degreeOfCompletion));
		fields.add(new IssueField(config.getFieldMapping(JiraField.ASSUMPTION), assumption));

		// The description field is written only if the comment, including any appended lines,
		// contains more than whitespace.
		if (!isEmpty(comment))
			fields.add(new IssueField(config.getFieldMapping(JiraField.TEST_RESULT_DESCRIPTION_FIELD_ID), comment));

		if (testRunBuild >= 0) {
			fields.add(new IssueField(config.getFieldMapping(JiraField.TEST_RUN_BUILD), testRunBuild));
		}
		if (testRunDate != null) {
            fields.add(new IssueField(config.getFieldMapping(JiraField.TEST_RUN_DATE), JIRA_REST_DATE_FORMAT.format(testRunDate)));
		}
		
		// In read-only mode the issue is still read and the comment is built, but nothing is
		// written.
		if (active) {
			updateIssue(bugIdent, fields, null);
		}
	}

	/**
	 * Binary result if the passed in bug is solved in database or in the code.
	 *
	 * @param issue the bug to solve
	 * @return true if the bug is solved in the database, false if it is solved in the code
	 * @throws BugtrackerAccessException             a bugtracker access exception
	 */
	protected boolean isSolvedInDatabase(Issue issue) throws BugtrackerAccessException {

		boolean result = false;

		// This fetches the issue again by its key, so the value comes from a fresh read rather
		// than from the passed object.
		String value = getCustomFieldValue(issue.getKey(), this.config.getFields().getFieldMapping(JiraField.SPECIFICATION_OF_RESOLUTION_FIELD_ID));

		if ((value != null) && (value.equals(VALUE_RESOLVED_IN_DB))) {

			result = true;
		}

		return result;
	}
	
	/**
	 * applies for most actions and can be adjusted for more exotic actions
	 * @return Transition ID of the desired Transition
	 * or the configured error transition (status mismatch or bug not resolved as 'Behoben')
	 */
	protected int getAppropriateAction(Issue bug, ActionType actionType) {
		JiraStatusConfig status = config.getStatus();
		JiraResolutionConfig resolution = config.getResolution();
		JiraTransitionConfig transition = config.getTransitions();
		int currentStatus = bug.  getStatus();
		// The key must be built exactly as in initTransitionMap: the numeric status, a dot, then
		// the enum name. For example status 3 with REQUEST_FEEDBACK gives "3.REQUEST_FEEDBACK". A
		// missing key means the action is not allowed from that status.
		Integer requestActionId = transitionMap.get(currentStatus + "." + actionType);

		if (requestActionId != null) {
			// A bug with no resolution also counts as a problem here, since the configured
			// RESOLVED value never equals null.
			boolean isProblemWithResolution = !resolution.  getResolution(JiraResolution.RESOLVED).equals(bug.getResolution());
			// Closed or resolved bugs whose resolution is not the configured RESOLVED value are
			// rejected for every action except REQUEST_APPROVAL.
			if ((currentStatus == status.  getStatus(JiraStatus.CLOSED) || currentStatus == status.  getStatus(JiraStatus.RESOLVED)) && 
					(actionType != ActionType.REQUEST_APPROVAL) && isProblemWithResolution) {
				LOGGER.info("Status von Bug " + bug.getKey() + " wird als unangemessen betrachtet für " + actionType +
						". Lösung steht nicht auf 'Behoben'");
				return transition.getTransition(JiraTransition.ERROR_NOT_IN_RESOLVED);
			} else if (currentStatus == status.  getStatus(JiraStatus.FEEDBACK) && actionType != ActionType.GIVE_FEEDBACK) {
				return transition.getTransition(JiraTransition.ERROR_INAPRORIATE_STATUS);
			} else {
				return requestActionId;
			}
		} else {
			return transition.getTransition(JiraTransition.ERROR_INAPRORIATE_STATUS);
		}
	}

	/**
	 * returns null if no value is provided
	 * @throws BugtrackerAccessException if not found
	 */
	private String getCustomFieldValue(String bugIdent, String field) throws BugtrackerAccessException {
		String result = null;
		Issue bug = getIssue(bugIdent);
		Object obj = bug.getCustomFieldValue(field);
		if (obj != null) result = obj.toString();
		return result;
	}

	/**
	 * Inits the transition map.
	 */
	private void initTransitionMap() {
		transitionMap = new HashMap<String, Integer>();
		
		JiraStatusConfig status = config.getStatus();
		JiraTransitionConfig transition = config.getTransitions();
		
		transitionMap.put(status.  getStatus(JiraStatus.OPEN) + "." + ActionType.REQUEST_APPROVAL, transition.getTransition(JiraTransition.APPROVAL));
		transitionMap.put(status.  getStatus(JiraStatus.OPEN) + "." + ActionType.REQUEST_FEEDBACK, transition.getTransition(JiraTransition.FEEDBACK_FROM_OPEN));
		transitionMap.put(status.  getStatus(JiraStatus.OPEN) + "." + ActionType.CLOSE_CLOSE, transition.getTransition(JiraTransition.CLOSE)); 

		transitionMap.put(status.  getStatus(JiraStatus.FEEDBACK) + "." + ActionType.GIVE_FEEDBACK, transition.getTransition(JiraTransition.GIVE_FEEDBACK));

		transitionMap.put(status.  getStatus(JiraStatus.IN_PROGRESS) + "." + ActionType.REQUEST_FEEDBACK, transition.getTransition(JiraTransition.FEEDBACK_FROM_PROGRESS));
		transitionMap.put(status.  getStatus(JiraStatus.IN_PROGRESS) + "." + ActionType.REQUEST_APPROVAL, transition.getTransition(JiraTransition.APPROVAL));
		transitionMap.put(status.  getStatus(JiraStatus.IN_PROGRESS) + "." + ActionType.CLOSE_CLOSE, transition.getTransition(JiraTransition.CLOSE)); 

		transitionMap.put(status.  getStatus(JiraStatus.CLOSED) + "." + ActionType.OPEN, transition.getTransition(JiraTransition.OPEN));
		transitionMap.put(status.  getStatus(JiraStatus.CLOSED) + "." + ActionType.REQUEST_FEEDBACK, transition.getTransition(JiraTransition.FEEDBACK_FROM_PROGRESS));

		transitionMap.put(status.  getStatus(JiraStatus.REOPENED) + "." + ActionType.REQUEST_FEEDBACK, transition.getTransition(JiraTransition.FEEDBACK_FROM_REOPENED));
		transitionMap.put(status.  getStatus(JiraStatus.REOPENED) + "." + ActionType.REQUEST_APPROVAL, transition.getTransition(JiraTransition.APPROVAL));
		transitionMap.put(status.  getStatus(JiraStatus.REOPENED) + "." + ActionType.CLOSE_CLOSE, transition.getTransition(JiraTransition.CLOSE));
		
		transitionMap.put(status.  getStatus(JiraStatus.RESOLVED) + "." + ActionType.OPEN, transition.getTransition(JiraTransition.OPEN));
		transitionMap.put(status.  getStatus(JiraStatus.RESOLVED) + "." + ActionType.REQUEST_APPROVAL, transition.getTransition(JiraTransition.APPROVAL));
		transitionMap.put(status.  getStatus(JiraStatus.RESOLVED) + "." + ActionType.REQUEST_FEEDBACK, transition.getTransition(JiraTransition.FEEDBACK_FROM_RESOLVED));
		transitionMap.put(status.  getStatus(JiraStatus.RESOLVED) + "." + ActionType.CLOSE_CLOSE, transition.getTransition(JiraTransition.CLOSE_FROM_RESOLVED));

	}

	/**
	 * Check applicability. It is invalid to do an action with a bug that has a last-updated-date (or resolution-date if it exists) 
	 * later than the start of the server build (or, for bugs solved in the database, later than the database update)
	 *
	 * @param bug                     The bug to check
	 * @param requestType             the action to perform with the bug
	 * @return true, if it is applicable to do the given action
	 */
	protected boolean checkApplicability(Issue bug, ActionType requestType) {
		boolean isInvalidLastupdated = false;
		boolean isInvalidDbUpdated = false;
		// The resolution date is preferred over the last-updated date when it exists. Both are
		// compared against the server and database dates below.
		Date lastUpdated = bug.getLastUpdated().getTime();
		Date resolutionDate = bug.  getResolutionDate() != null ? bug.  getResolutionDate().getTime() : null;
		Date dateToCheck = resolutionDate != null ? resolutionDate : lastUpdated;
		boolean problemWithDatabase;
		try {
			problemWithDatabase = isSolvedInDatabase(bug);
		} catch (BugtrackerAccessException e) {
			LOGGER.error("Could not determine if bug is solved in db or in code");
			// If the database-resolution field cannot be read, the action is treated as not
			// applicable and skipped.
			return false;
		}
		// REQUEST_APPROVAL is never blocked by the date checks.
		if (requestType != ActionType.REQUEST_APPROVAL) {
			if (serverDate != null) {
				isInvalidLastupdated = dateToCheck.after(serverDate);
			}

			// The database date applies only to bugs whose resolution specification says they were
			// fixed in the database.
			if (dbDate != null && problemWithDatabase) {
				isInvalidDbUpdated = dateToCheck.after(dbDate);
			}
		}


		// When both checks fail, only the database message is logged.
		if (isInvalidDbUpdated) {
			LOGGER.debug(bug.getKey() + " was updated at " + dateToCheck.toString() + " after the database was updated " + dbDate.toString() + ".");
		} else if (isInvalidLastupdated) {
			LOGGER.debug(bug.getKey() + " was updated at " + dateToCheck.toString() + " after the server build process started at " + serverDate.toString() + ".");
		}
		return !isInvalidLastupdated && !isInvalidDbUpdated;
	}

	/**
	 * Perform a simple JQL search for all bugs of the configured project.
	 * 
	 * @return a  list of bugs that satisfy these criteria
	 * @throws BugtrackerAccessException a bugtracker access exception
	 */
	@Override
	public List<Issue> getAllSearchBugs() throws BugtrackerAccessException {
		JiraApiParameter apiParams = config.getApiParams(); 
		int maxBugs = apiParams.getMaxIssues();
		int chunkSize = apiParams.getChunkSize();
		long pauseMsecs = apiParams.getPauseLength();
		// Searches the whole configured project with the configured limit, chunk size and pause.
		String jql = "project = " + config.getProject().getProjectKeySeg();
		return getIssuesFromJqlSearch(jql, maxBugs, chunkSize, pauseMsecs);
	}

	/**
	 * Perform a simple JQL search for bugs based on a JQL query that is provided as a parameter
	 * 
	 * @param jql the JQL query to search
	 * @return a  list of bugs that satisfy these criteria
	 * @throws BugtrackerAccessException a bugtracker access exception
	 */
	@Override
	public List<Issue> retrieveBugs(String jql) throws BugtrackerAccessException {
		//(int:max number of issues to find, int chunksize, long milliseconds to pause between to consecutive calls
		JiraApiParameter apiParams = config.getApiParams();
		int maxIssueCount = apiParams.getMaxIssues();
		int chunksize = apiParams.getChunkSize();
		long pauseMsecs = apiParams.getPauseLength();
		return getIssuesFromJqlSearch(jql, maxIssueCount, chunksize, pauseMsecs);

	}

	/** 
	 * Gives feedback on a bug and assigns it to the given user.
	 */
	public void sendFeedback(String bugIdent, String feedback, String currentUser) throws RemoteException, BugtrackerAccessException {
		List<IssueField> fields = createCommentField(feedback);
		fields.add(new IssueField("assignee", currentUser));
		doActionIfPermitted(getIssue(bugIdent), fields, feedback, ActionType.GIVE_FEEDBACK);
	}

	/** 
	 * Closes a bug; a bug in status feedback gets feedback first.
	 */
	public boolean closeClose(String bugIdent, String closeComment) throws RemoteException, BugtrackerAccessException {
		String errorText = null;
		JiraStatusConfig status = config.getStatus();
		Issue bug = getIssue(bugIdent);
		if (bug.getStatus() == status.  getStatus(JiraStatus.FEEDBACK))
			errorText = "Erst Feedback, dann schließen";
		if (errorText != null) {
			LOGGER.debug(errorText + " für Bug " + bugIdent);
			// The feedback result is ignored, and closing is attempted right after in any case.
			doActionIfPermitted(bug, createCommentField(""), errorText, ActionType.GIVE_FEEDBACK);
		}
		return doActionIfPermitted(bug, createCommentField(closeComment), closeComment, ActionType.CLOSE_CLOSE);
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public boolean resolveIssue(String bugIdent, String comment) throws BugtrackerAccessException {
		try {
			// Every exception, including a BugtrackerAccessException, comes out wrapped in a new
			// BugtrackerAccessException.
			return resolve(bugIdent, comment, null);
		} catch (Exception e) {
			throw new BugtrackerAccessException(e);
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public boolean resolveIssue(Issue bug, String comment) throws BugtrackerAccessException {
		try {
			return resolve(bug, comment, null);
		} catch (Exception e) {
			throw new BugtrackerAccessException(e);
		}
	}

	/**
	 * Resolve bug.
	 *
	 * @param bugIdent                Identifikation of a bug (e.g. the ID in jira)
	 * @param comment                 a comment
	 * @param fields the fields
	 * @return true, if successful
	 * @throws RemoteException 
	 * @throws BugtrackerAccessException 
	 */
	private boolean resolve(String bugIdent, String comment, List<IssueField> fields) throws RemoteException, BugtrackerAccessException {
		boolean success;
		Issue bug = getIssue(bugIdent);
		
		// A bug that cannot be found is logged and reported as failure rather than thrown.
		if (bug == null) {
			LOGGER.error("Failed to retrieve issue <" + bugIdent + ">");
			success = false;
		} else {
			success = resolve(bug, comment, fields);
		}
		return success;
	}

	/**
	 * Resolve bug.
	 *
	 * @param bug                     a (jira) bug
	 * @param comment                 a comment
	 * @param fields the fields
	 * @return true, if successful
	 * @throws BugtrackerAccessException 
	 */
	private boolean resolve(Issue bug, String comment, List<IssueField> fields) 
			throws BugtrackerAccessException {
		boolean success;
		JiraStatusConfig status = config.getStatus();
		JiraResolutionConfig resolution = config.getResolution();
		JiraTransitionConfig transition = config.getTransitions();
		
		// Callers may pass null, and a fresh list is used then.
		if (fields == null) {fields = new LinkedList<IssueField>();}
		int newStatus = -1;

		String bugIdent = bug.getKey();
		int statusOfBug = bug.  getStatus();

		/*
		 * when bug has status 'Feedback', give feedback before continuing
		 */
		if (statusOfBug  == status.  getStatus(JiraStatus.FEEDBACK)) {
			LOGGER.debug( bugIdent + ": " + "Erst Feedback, dann auf erledigt setzen");
			// In read-only mode the feedback step is only simulated. The method stops here and
			// returns that result.
			success = doActionIfPermitted(bug, null, null, ActionType.GIVE_FEEDBACK);
			if (!active) {return success;}
		}

		if ((statusOfBug == status.  getStatus(JiraStatus.RESOLVED)) || (statusOfBug == status.  getStatus(JiraStatus.CLOSED))) {
			if (resolution.getResolution(JiraResolution.WONT_FIX).equals(bug.getResolution()) || resolution.getResolution(JiraResolution.NOT_REPRODUCIBLE).equals(bug.getResolution())) {
				//for some reason, the bug has been set to resolution 'won't fix' or not repro before.
				// => reopen the bug
				if (active) {
					// This reopens a bug that was closed as won't fix or not reproducible, so that
					// approval can be requested afterwards.
					progressWorkflowAction(bug, new LinkedList<IssueField>(), null, transition.getTransition(JiraTransition.OPEN), null, -1);
					// Re-read the bug so that the following status check sees the reopened status
					// rather than the old one.
					bug = getIssue(bugIdent);
				} else {
					// In read-only mode the reopen cannot happen, so approval is not attempted and
					// success is reported.
					return true;
				}
			}
		}
		
		success =  doActionIfPermitted(bug, fields, comment, ActionType.REQUEST_APPROVAL);
		return success;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean requestFeedback(String bugIdent, String comment) throws BugtrackerAccessException {
		boolean result = false;
		try {
			Issue bug = getIssue(bugIdent);
			String reporter = bug.getReporter();
			String assigneeForAdjustedExplanation = reporter;
			String adjustedExplanation = "";
			String backupTester = config.getAccount().getUserName(JiraAccountType.BACKUP_TESTER);

			// An inactive reporter takes precedence. Both an inactive reporter and a developer
			// reporter send the feedback request to the backup tester instead.
			if (!bug.isReporterActive()) {
				assigneeForAdjustedExplanation = backupTester;
				adjustedExplanation = "\nDer Reporter " + reporter + " ist nicht mehr aktiv. Deshalb wird Feedback von " + assigneeForAdjustedExplanation + " angefordert";
			} else if (config.getAccount().getUserNames(JiraAccountType.DEV).contains(reporter)) {
				assigneeForAdjustedExplanation =  backupTester;
				adjustedExplanation += "\nDer Reporter " + reporter + " ist ein Entwickler. Deshalb wird Feedback von " + backupTester + " angefordert";		
			}
			if (!TextUtils.isEmpty(adjustedExplanation)) {
				LOGGER.info(bugIdent  + ": " + adjustedExplanation);
			}

			result =  doActionIfPermitted(bug, null, comment + adjustedExplanation, ActionType.REQUEST_FEEDBACK, assigneeForAdjustedExplanation, -1);
		} catch (Exception e) {
			throw new BugtrackerAccessException(e);
		}
		return result;
	}
	/**
	 * Open bug. Depending on the comment (ARDEN, dimension filter, segmentation or indexation problems) the bug is
	 * assigned to the responsible developer; if the current assignee is inactive, to the backup assignee.
	 *
	 * @param bugIdent                the bug ident
	 * @param comment                 a comment
	 * @return true, if successful
	 * @throws BugtrackerAccessException 
	 */
	@Override
	public boolean openIssue(String bugIdent, String comment) throws BugtrackerAccessException {
		boolean success = false;
		try {
			success = open(bugIdent, comment, null);
		} catch (Exception e) {
			throw new BugtrackerAccessException(e);
		}
		return success;
	}

	/**
	 * Open.
	 *
	 * @param bugIdent the bug ident
	 * @param comment the comment
	 * @param fields the fields
	 * @return true, if successful
	 * @throws RemoteException 
	 * @throws BugtrackerAccessException 
	 */
	private boolean open(String bugIdent, String comment, List<IssueField> fields) throws RemoteException, BugtrackerAccessException {
		boolean success;
		JiraAccountConfig user = config.getAccount();
		Issue bug = getIssue(bugIdent);

		if (fields == null) fields = new LinkedList<>();
		String adjustedExplanation = "";

		String assigneeToWorkBug = bug.getAssignee();
		String explanation = null;
		String assignee = null;
		// The first match wins, so a comment containing both "ARDEN" and another marker goes to
		// the Arden developer. comment must not be null here.
		if (comment.contains("ARDEN")) {
			assignee = user.getUserName(JiraAccountType.ARDEN_DEV);
			explanation = "Arden-Problem";
		} else if (comment.contains("SEARCH_FILTERDIMENSIONS=FALSE")) {
			assignee = user.getUserName(JiraAccountType.DF_DEV);
			explanation = "DimensionFilter-Problem";
		} else if (comment.contains("Nicht segmentierbar")) {
			assignee = user.getUserName(JiraAccountType.SEGMENTATION_DEV);
			explanation = "Segmentierungs-Problem";
		} else if (comment.contains("Nicht indexierbar")) {
			assignee = user.getUserName(JiraAccountType.INDEXATION_DEV);
			explanation = "Indexierungs-Problem";
		} else if (!bug.isAssigneeActive()) {
			assignee = user.getUserName(JiraAccountType.BACKUP_ASSIGNEE);
			explanation = "Der Bearbeiter " + assigneeToWorkBug + " ist nicht mehr aktiv";
		} else {
			assignee = assigneeToWorkBug;
		}

		if (explanation != null) {
			// Without an explanation the text stays empty, and the comment passed on ends with a
			// bare newline.
			adjustedExplanation = explanation + ". Deshalb wird dieser Bug " + assignee + " zugewiesen";
			LOGGER.info(bugIdent  + ": " + adjustedExplanation);
		}

		// New bugs get the default estimate of 7200 seconds (2 h).
		success = doActionIfPermitted(bug, fields, comment + "\n" + adjustedExplanation, ActionType.OPEN, assignee, DEFAULT_SEARCHBUG_ESTIMATE_SECONDS);
		return success;
	}

	
	/**
	 * Creates the comment field.
	 *
	 * @param comment the comment
	 * @return the list
	 */
	protected List<IssueField> createCommentField(String comment) {
		// The list is mutable so that callers can append further fields, for example the assignee
		// in sendFeedback.
		IssueField commentfield = (new IssueField("comment", comment));
		LinkedList<IssueField> commentFieldList = new LinkedList<IssueField>();
		commentFieldList.add(commentfield);
		return commentFieldList;
	}
	


	/**
	 * Shortcut method, that passes an estimate of -1
	 */
	protected boolean doActionIfPermitted(Issue bug, List<IssueField> fields, String comment, 
			ActionType actionToDo) throws BugtrackerAccessException {
		return doActionIfPermitted(bug, fields, comment, actionToDo, null, -1);
	}

	/**
	 * @param bug = Bug to manipulate 
	 * @param fields = optional other fields to set
	 * @param comment the comment (may be null)
	 * @param actionToDo = Action to execute
	 * @param assignee = optional User, if bug should be assigned to somebody after executing the action (may be null)
	 * @param estimateInSeconds = estimated time effort to fix this bug (-1 if none is given)
	 * @return true if issue transition was performed, false otherwise
	 */
	protected boolean doActionIfPermitted(Issue bug, List<IssueField> fields, String comment, 
			ActionType actionToDo, String assignee, int estimateInSeconds) throws BugtrackerAccessException {
		boolean actionSuccess = false;
		JiraTransitionConfig transition = config.getTransitions();
		if (checkApplicability(bug, actionToDo)) {
			int requestActionId = getAppropriateAction(bug, actionToDo);

			// Error transitions must be configured as negative numbers. Any value above -1 is sent
			// to Jira as a real transition, so a non-negative error id would be executed instead
			// of being logged below.
			if (requestActionId > -1) {
				if (active) {
					// Whitespace runs, including newlines, are collapsed so that each action logs
					// on one line.
					LOGGER.info("Do Action " + actionToDo + " with Bug " + bug.getKey() + " for assignee '" + bug.getAssignee() + "': " + (comment != null ? comment.replaceAll("\\s+", " ") : ""));
				} else {
					LOGGER.debug("(INACTIVE) Skip action " + actionToDo + " with Bug " + bug.getKey() 
						+ " for assignee '" + bug.getAssignee() + "': " + (comment != null ? comment.replaceAll("\\s+", " ") : ""));
				}
				
				if (active) {
					// A null field list is replaced, so progressWorkflowAction always receives a
					// list.
					actionSuccess = progressWorkflowAction(bug, fields != null ? fields : new LinkedList<>(), comment, requestActionId, assignee, estimateInSeconds);
				} else {
					// In read-only mode a permitted action counts as successful without touching
					// Jira.
					actionSuccess = true;
				}
			} else {
				if (requestActionId == transition.getTransition(JiraTransition.ERROR_INAPRORIATE_STATUS)) {
					LOGGER.info("Bug " + bug.getKey() + ", Action '" + actionToDo + "' im Zustand " + bug.getStatusName() + ": NICHT ANGEMESSEN");
				} else if (requestActionId == transition.getTransition(JiraTransition.ERROR_NOT_IN_RESOLVED)) {
					LOGGER.info("Bug " + bug.getKey() + ", wird nicht angefasst, da Bug nicht als 'Behoben' gilt.");
				} else {
					LOGGER.warn(bug.getKey() + " JiraBugStatusChanger Unbekannte Aktion:" + requestActionId);
				}
			}
		}
		return actionSuccess;
	}

	/**
	 * Progress a bug in its workflow. This is done by executing action preAssignedAction.
	 *
	 * @param bug the bug, which shall progress
	 * @param fields to set
	 * @param comment            the comment (may be null)
	 * @param preAssignedAction = Action to execute
	 * @param assignee recipient of an assignment to user (possibly null)
	 * @param estimateInSeconds estimated time effort to fix the bug (possibly -1)
	 * @return a boolean value indicating whether the step in the workflow has been executed successfully
	 */
	protected abstract boolean progressWorkflowAction(Issue bug, List<IssueField> fields, String comment, int preAssignedAction, 
			String assignee, int estimateInSeconds) throws BugtrackerAccessException;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setStatus(String bugIdent, String comment, String statusText) throws RemoteException, BugtrackerAccessException {
		//ätikettenschwindel, hier kommt bei mantis ein status rein, bei jira hat man statt dessen text.

		MantisStatusConfig mantisStatus = config.getMantisStatus();
		List<IssueField> fieldList = new LinkedList<IssueField>();
		// statusText must hold a Mantis status number. Non-numeric text throws
		// NumberFormatException.
		int status = Integer.parseInt(statusText);
		
		// Acknowledged or assigned maps to open, done or closed maps to resolve, and any other
		// status is only logged.
		if ((status == mantisStatus  .getStatus(MantisStatus.ANERKANNT)) || (status == mantisStatus  .getStatus(MantisStatus.ZUGEWIESEN))) {
			open(bugIdent, "Set status", fieldList);
		} else if ((status == mantisStatus  .getStatus(MantisStatus.ERLEDIGT)) || (status == mantisStatus  .getStatus(MantisStatus.GESCHLOSSEN))) {
			resolve(bugIdent, "Set status", fieldList);
		} else {
			LOGGER.warn(this.getClass().getSimpleName() + ": unexpected status:" + status);
		}
	}

	/**
	 * Try a method repeatedly until it succeeds or until a given number of retries has
	 * been reached.
	 *
	 * @param <T> The return type.
	 * @param getter the getter to try
	 * @param method where this method is used (for reporting purpose)
	 * @return the response generated by this method.
	 */
	protected <T> T tryUntilSuccess(Supplier<T> getter, String method) {
		Exception exc = null;
		int i = 0;
		// Each failure is retried immediately at first. Only from the twelfth attempt (i = 11) is
		// there a 500 ms pause. With 15 attempts, failures 12 to 15 each wait 500 ms. If the
		// configured maximum is zero or less, getter is never called and the exception thrown
		// wraps null.
		while (i < config.getApiParams().getMaxConnectionAttempts()) {
			try {
				return getter.get();
			} catch (Exception e) {
				exc = e;
				LOGGER.error(String.valueOf(e), e);
				LOGGER.info("method call not successful: " + method +" Attempt nr:"+(i+1)+"/"+config.getApiParams().getMaxConnectionAttempts());
				if (i > 10) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						LOGGER.error(this.getClass().getSimpleName() + ": Sleep interrupted:" + e1.getMessage());
					}
				}
			}
			i++;
		}
		// A BugtrackerAccessException from the last attempt is rethrown unchanged. Any other
		// exception is wrapped, so callers only ever see BugtrackerAccessException.
		if (exc instanceof BugtrackerAccessException) {
			throw (BugtrackerAccessException) exc;
		} else {
			throw new BugtrackerAccessException (exc);
		}
	}

	protected boolean isEmpty(String value) {
		// Whitespace-only strings count as empty.
		return value == null || value.trim().length() == 0;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void setDatabaseDate(Date date) {
		if (date == null) {
			dbDate = null;
		} else {
			// A copy is stored, so later changes to the caller's Date do not shift this check
			// date.
			dbDate = new Date(date.getTime());
		}
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void setServerDate(Date date) {
		if (date == null) {
			serverDate = null;
		} else {
			// A copy is stored, so later changes to the caller's Date do not shift this check
			// date.
			serverDate = new Date(date.getTime());
		}
	}
	
	@Override
	public void setReadOnly(boolean isReadOnly) {
		// Read-only corresponds to active == false, which is the state before this setter is
		// called.
		active = !isReadOnly;
	}

	@Override
	public abstract boolean isReady();
	
	/**
	 * Gets the prio.
	 *
	 * @param prio the prio
	 * @return the prio
	 */
	public String getPrio(int prio) {
		String result = null;
		JiraPrioConfig priority = config.getPrio();
		// Known priorities map to fixed strings from "60" down to "5". LOW and any unknown value
		// both yield "30".
		if (prio == priority.  getPrio(JiraPriority.BLOCKER)){ // = Sperre 
			result = "60";
		} else if (prio ==  priority.  getPrio(JiraPriority.CRITICAL)) {
			result =  "50";
		} else if (prio == priority.  getPrio(JiraPriority.HIGH)) { // = Hoch
			result = "40";
		} else if (prio == priority.  getPrio(JiraPriority.LOW)) { // = Niedrig
			result = "30";//standardparameter
		} else if (prio == priority.  getPrio(JiraPriority.LOWEST)) {
			result = "10";
		} else if (prio == priority.  getPrio(JiraPriority.LOWER_THAN_LOWEST)) {
			result = "5";
		} else {
			result = "30";
			LOGGER.warn("Unexpected priority: {}, set priority to default value: {}", prio, result);
		}
		return result;
	}
	
	/**
	 * Map status Jira to Mantis.
	 *
	 * @param statusBug the status bug
	 * @return the string
	 */
	public String mapStatusJiraToMantis(int statusBug) {
		JiraStatusConfig status = config.getStatus();
		MantisStatusConfig mantisStatus = config.getMantisStatus();
		String result;
		// Open and reopened both map to acknowledged. Unknown Jira statuses fall back to assigned,
		// the same as in progress.
		if ((statusBug == status.  getStatus(JiraStatus.OPEN)) || (statusBug == status.  getStatus(JiraStatus.REOPENED))) {		
			result = String.valueOf(mantisStatus.getStatus(MantisStatus.ANERKANNT));
		} else if (statusBug == status.  getStatus(JiraStatus.IN_PROGRESS)) {
			result = String.valueOf(mantisStatus.getStatus(MantisStatus.ZUGEWIESEN));
		} else if (statusBug == status.  getStatus(JiraStatus.RESOLVED)) {
			result = String.valueOf(mantisStatus.getStatus(MantisStatus.ERLEDIGT));
		} else if (statusBug == status.  getStatus(JiraStatus.CLOSED)) {
			result = 	String.valueOf(mantisStatus.getStatus(MantisStatus.GESCHLOSSEN));
		} else {
			result = String.valueOf(mantisStatus.getStatus(MantisStatus.ZUGEWIESEN));
		}
		return result;
	}

	public String getFieldClassification() {
        return config.getFields().getFieldMapping(JiraField.CLASSIFICATION);
    }

	public String getFieldSearchText() {
        return config.getFields().getFieldMapping(JiraField.SEARCH_TEXT);
    }

	public String getFieldTargetCodes() {
        return config.getFields().getFieldMapping(JiraField.TARGET_CODES);
    }

	public String getFieldTargetIdents() {
        return config.getFields().getFieldMapping(JiraField.TARGET_IDENTS);
    }

	public String getFieldExclusionCodes() {
        return config.getFields().getFieldMapping(JiraField.EXCLUSION_CODES);
    }

	public String getFieldClientId() {
        return config.getFields().getFieldMapping(JiraField.CLIENT_ID);
    }

    public String getFieldTargetInterval() {
        return config.getFields().getFieldMapping(JiraField.TARGET_INTERVAL);
    }

    public String getFieldExclusionInterval() {
        return config.getFields().getFieldMapping(JiraField.EXCLUSION_INTERVAL);
    }

    public String getFieldExclusionIdents() {
        return config.getFields().getFieldMapping(JiraField.EXCLUSION_IDENTS);
    }

    @Override
    public String getDefaultEncoding() {
        return config.getApiParams().getDefaultEncoding();
    }

    public String[] getDefaultColumns(){
        // The order of this array defines the column order for callers.
        return new String[]{
            config.getBasicFields().getFieldMapping(JiraField.NAME_ISSUE),
            config.getBasicFields().getFieldMapping(JiraField.NAME_ACTION),
            config.getBasicFields().getFieldMapping(JiraField.ASSIGNEE),
            config.getFields().getFieldMapping(JiraField.TARGET_CODES),
            config.getFields().getFieldMapping(JiraField.TARGET_IDENTS),
            config.getFields().getFieldMapping(JiraField.TARGET_INTERVAL),
            config.getFields().getFieldMapping(JiraField.EXCLUSION_CODES),
            config.getFields().getFieldMapping(JiraField.EXCLUSION_IDENTS),
            config.getFields().getFieldMapping(JiraField.EXCLUSION_INTERVAL)
    };
    }

    public String[] getDefaultBlacklistColumns(){
        return new String[]{
                config.getBasicFields().getFieldMapping(JiraField.NAME_ISSUE),
                config.getFields().getFieldMapping(JiraField.TARGET_CODES),
                config.getFields().getFieldMapping(JiraField.TARGET_IDENTS),
                config.getFields().getFieldMapping(JiraField.EXCLUSION_CODES),
                config.getFields().getFieldMapping(JiraField.EXCLUSION_IDENTS)
        };
    }

    public String getFieldNameColumn(){
        return config.getBasicFields().getFieldMapping(JiraField.NAME_ISSUE);
    }

    @Override
	public String toString() {
		return "AbstractJiraAccess{" +
				"serverDate=" + serverDate +
				", dbDate=" + dbDate +
				", active=" + active +
				", transitionMap=" + transitionMap +
				", JIRA_REST_DATE_FORMAT=" + JIRA_REST_DATE_FORMAT +
				'}';
	}
}
