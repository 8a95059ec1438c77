/*
 * Treats a user as read-only when the name is null or matches, ignoring case, one of the built-in
 * generic account names.
 */
package com.id.shared.app.user;

import com.id.shared.Utils;

public class UserAccessCheck {

	private enum DEFAULT_READONLY_USERNAMES { DEMO, ROOT, ADMIN, ADMINISTRATOR, UNKNOWN, UNKNOWNUSER }
	
	public static boolean isReadOnlyCurrentUser() {
		return isReadOnlyUser(Utils.getUserName());
	}
	
	public static boolean isReadOnlyUser(String username) {
		if (username == null) return true;
		try {
			// valueOf throws for any name that is not a constant: "Admin" gives ADMIN and true,
			// "guest" gives false.
			DEFAULT_READONLY_USERNAMES.valueOf(username.toUpperCase());
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

}
