package com.id.shared.jira;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * handles the last session of the user <br><br>
 * the login handler    contains the cookies for further access to jira<br>
 */
public interface BugtrackerLoginHandler {

	boolean requestLogin();

	/**
	 * Attaches the stored session data, such as cookies, to each request.
	 */
	void addDefaultHeaders(HttpRequestBase request);

	boolean isReady();

	void logout();
}
