/*
 * Shared HTTP status numbers; 500 and 403 are the standard server-error and forbidden codes.
 */
package com.id.shared.jira;

public final class HttpStatusCodes {
	public static final int SERVER_ERROR = 500;
	public static final int ACCESS_DENIED = 403;
	public static final int ERROR = 300;
}
