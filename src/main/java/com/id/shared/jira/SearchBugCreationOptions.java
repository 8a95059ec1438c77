/*
 * Mutable bean gathering the inputs for creating an issue, including two String-to-String maps
 * next to the chosen classification and priority. Every field is set through plain setters with no
 * checks; the only defaults are the two empty maps, and every other field starts as null.
 */
package com.id.shared.jira;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchBugCreationOptions {
	/**
	 * Starts as an empty HashMap, but setClassification2Id may replace it with null or a shared
	 * map, which getClassification2Id returns as is rather than a copy.
	 */
	private Map<String, String> classification2Id = new HashMap<String, String>();
	private Map<String, String> prio2Id = new HashMap<String, String>();
	private String projectID;
	private String issueTypeID;
	private String targetCodes;
	private String searchText;
	private String chosenClassification;
	private String chosenPrio;
	private String title;
	private String assignee;
	private String clientID;
	/**
	 * Null until setAssignableUsers is called; the getter hands back the same list object, so
	 * changes a caller makes to it show up here.
	 */
	private List<User> assignableUsers = null;

	public String getProjectID() {
		return projectID;
	}

	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}

	/**
	 * Omits title, assignee, clientID and assignableUsers; only the fields appended below appear,
	 * maps through their own toString and null fields as "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SearchBugCreationOptions [classification2Id=");
		builder.append(classification2Id);
		builder.append(", prio2Id=");
		builder.append(prio2Id);
		builder.append(", projectID=");
		builder.append(projectID);
		builder.append(", issueTypeID=");
		builder.append(issueTypeID);
		builder.append(", targetCodes=");
		builder.append(targetCodes);
		builder.append(", searchText=");
		builder.append(searchText);
		builder.append(", chosenClassification=");
		builder.append(chosenClassification);
		builder.append(", chosenPrio=");
		builder.append(chosenPrio);
		builder.append("]");
		return builder.toString();
	}

	public String getIssueTypeID() {
		return issueTypeID;
	}

	public void setIssueTypeID(String issueTypeID) {
		this.issueTypeID = issueTypeID;
	}

	public Map<String, String> getClassification2Id() {
		return classification2Id;
	}

	public void setClassification2Id(Map<String, String> classification2Id) {
		this.classification2Id = classification2Id;
	}

	public Map<String, String> getPrio2Id() {
		return prio2Id;
	}

	/**
	 * Stores the given reference without copying; passing null makes later getPrio2Id calls return
	 * null.
	 */
	public void setPrio2Id(Map<String, String> prio2Id) {
		this.prio2Id = prio2Id;
	}

	public String getTargetCodes() {
		return targetCodes;
	}

	public void setTargetCodes(String targetCodes) {
		this.targetCodes = targetCodes;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getChosenClassification() {
		return chosenClassification;
	}

	public void setChosenClassification(String chosenClassification) {
		this.chosenClassification = chosenClassification;
	}

	public String getChosenPrio() {
		return chosenPrio;
	}

	public void setChosenPrio(String chosenPrio) {
		this.chosenPrio = chosenPrio;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	/**
	 * The list is stored by reference, not copied, as the maps are.
	 */
	public void setAssignableUsers(List<User> assignableUsers) {
		this.assignableUsers = assignableUsers;
	}

	public List<User> getAssignableUsers() {
		return assignableUsers;
	}
}
