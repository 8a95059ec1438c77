package com.id.shared.app;

/**
 * Texts of the numbered messages the persistence classes report.
 */
public class Messages {

	private Messages() {
	}

	/**
	 * @param code the message number
	 * @return its text, or "message &lt;code&gt;" for a number without text
	 */
	public static String get(int code) {
		switch (code) {
		case 7:
			return "A transaction is already open for this thread.";
		case 8:
			return "The database is not open.";
		case 18:
			return "No transaction is running; objects can only be bound within a transaction.";
		case 21:
			return "The name is already bound to another object.";
		default:
			return "message " + code;
		}
	}

	/**
	 * @return the text of the message followed by the exception's message
	 */
	public static String get(int code, Exception e) {
		return e == null ? get(code) : get(code) + " (" + e.getMessage() + ")";
	}
}
