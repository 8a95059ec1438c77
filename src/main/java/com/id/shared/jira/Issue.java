/*
 * Holds one Jira issue as plain fields that a reader fills through the setters. Only some fields
 * have getters; toString prints all of them, the people with an "(inactive)" mark when their
 * active flag is false. The two maps are created once with the issue and never replaced:
 * getComponents hands out the live map, so callers add components to it directly, while custom
 * field values go in through addCustomFieldValue and come out one at a time by field id.
 */
package com.id.shared.jira;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A Jira issue as the client reads it: key and id, status, priority and resolution ids, the dates, the people on it
 * (account ids) with their active flags, time tracking in seconds, the components (id to name) and the values of
 * the custom fields (field id to value).
 */
public class Issue {
	private String key;
	private String id;
	/**
	 * The numeric status id; statusName holds its text, and toString prints the two side by side.
	 */
	private int status;
	private String statusName;
	private int priority;
	private String resolution;
	private Calendar lastUpdated;
	private Calendar resolutionDate;
	private String assignee;
	private boolean assigneeActive;
	private String reporter;
	private boolean reporterActive;
	private String tester;
	private boolean testerActive;
	private String tester2;
	private boolean tester2Active;
	/**
	 * Time tracking is kept in whole seconds; toString prints each value with an "s" after it.
	 */
	private int originalEstimateSeconds;
	private int remainingEstimateSeconds;
	private int timeSpentSeconds;
	private float degreeOfCompletion;
	/**
	 * Final and filled in place through getComponents, so each issue owns exactly one components
	 * map.
	 */
	private final Map<Integer, String> components = new HashMap<>();
	/**
	 * Keyed by custom field id; a HashMap, so the values print in no fixed order.
	 */
	private final Map<String, Object> customFieldValues = new HashMap<>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** the id of the resolution, "0" when the issue has none */
	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public Calendar getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Calendar lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public Calendar getResolutionDate() {
		return resolutionDate;
	}

	public void setResolutionDate(Calendar resolutionDate) {
		this.resolutionDate = resolutionDate;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public boolean isAssigneeActive() {
		return assigneeActive;
	}

	public void setAssigneeActive(boolean assigneeActive) {
		this.assigneeActive = assigneeActive;
	}

	public String getReporter() {
		return reporter;
	}

	public void setReporter(String reporter) {
		this.reporter = reporter;
	}

	public boolean isReporterActive() {
		return reporterActive;
	}

	public void setReporterActive(boolean reporterActive) {
		this.reporterActive = reporterActive;
	}

	public void setTester(String tester) {
		this.tester = tester;
	}

	public void setTesterActive(boolean testerActive) {
		this.testerActive = testerActive;
	}

	public void setTester2(String tester2) {
		this.tester2 = tester2;
	}

	public void setTester2Active(boolean tester2Active) {
		this.tester2Active = tester2Active;
	}

	public void setOriginalEstimateSeconds(int originalEstimateSeconds) {
		this.originalEstimateSeconds = originalEstimateSeconds;
	}

	public int getRemainingEstimateSeconds() {
		return remainingEstimateSeconds;
	}

	public void setRemainingEstimateSeconds(int remainingEstimateSeconds) {
		this.remainingEstimateSeconds = remainingEstimateSeconds;
	}

	public void setTimeSpentSeconds(int timeSpentSeconds) {
		this.timeSpentSeconds = timeSpentSeconds;
	}

	public void setDegreeOfCompletion(float degreeOfCompletion) {
		this.degreeOfCompletion = degreeOfCompletion;
	}

	/** the live map of component id to name */
	public Map<Integer, String> getComponents() {
		return components;
	}

	public void addCustomFieldValue(String fieldId, Object value) {
		// A second value for the same field id replaces the first. A null value is stored as well,
		// which getCustomFieldValue cannot tell apart from a field the issue lacks.
		customFieldValues.put(fieldId, value);
	}

	/** the value of the custom field, null if the issue has none */
	public Object getCustomFieldValue(String fieldId) {
		return customFieldValues.get(fieldId);
	}

	@Override
	public String toString() {
		// lastUpdated is printed as its Date, or as "null" when unset. The resolution date does
		// not appear in this text.
		return "Issue [key=" + key + ", id=" + id + ", status=" + status + " " + statusName + ", priority=" + priority
				+ ", resolution=" + resolution + ", updated=" + (lastUpdated == null ? null : lastUpdated.getTime())
				+ ", assignee=" + person(assignee, assigneeActive) + ", reporter=" + person(reporter, reporterActive)
				+ ", tester=" + person(tester, testerActive) + ", tester2=" + person(tester2, tester2Active)
				+ ", estimate=" + originalEstimateSeconds + "s, remaining=" + remainingEstimateSeconds + "s, spent="
				+ timeSpentSeconds + "s, degreeOfCompletion=" + degreeOfCompletion + ", components=" + components
				+ ", customFields=" + customFieldValues + "]";
	}

	private static String person(String accountId, boolean active) {
		// A null account id stays null and an active one is returned unchanged; only an inactive
		// one gets the mark, so an inactive account "acc1" prints as "acc1 (inactive)".
		return accountId == null || active ? accountId : accountId + " (inactive)";
	}
}
