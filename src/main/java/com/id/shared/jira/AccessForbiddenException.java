/*
 * Catchable apart from BugtrackerAccessException, which it extends; built from a cause or a
 * message.
 */
package com.id.shared.jira;

public class AccessForbiddenException extends BugtrackerAccessException {

	private static final long serialVersionUID = 1L;

	public AccessForbiddenException(Exception e) {
		super(e);
	}

	public AccessForbiddenException(String error) {
		super(error);
	}
}
