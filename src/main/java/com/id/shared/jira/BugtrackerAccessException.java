/*
 * Unchecked because it extends RuntimeException, so callers need not declare it even where
 * interface methods list it.
 */
package com.id.shared.jira;

public class BugtrackerAccessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BugtrackerAccessException(Exception e) {
		super(e);
	}

	public BugtrackerAccessException(String error) {
		super(error);
	}
	
	public BugtrackerAccessException(String error, Throwable cause) {
		super(error, cause);
	}
}
