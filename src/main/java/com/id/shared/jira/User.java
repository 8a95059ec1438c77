package com.id.shared.jira;

/**
 * A Jira user as listed by the assignable-user search: the account id and the name shown to people.
 */
public class User {
	private final String accountId;
	private final String displayName;

	public User(String accountId, String displayName) {
		this.accountId = accountId;
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String toString() {
		return displayName + " (" + accountId + ")";
	}
}
