package com.id.shared.app.util;

/**
 * Class for printing strings with box-like looks to outputstreams.
 */
public class BoxedOutput {
	
	public static final String HLINE = "+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---";
	public static final String CLINE = "|                                                                                      |";
	
	/**
	 * Making a string look like this:
	 * <br/>
	 * <p>|<br/>
	 * | message<br/>
	 * |</p>
	 * @param message input string
	 * @return formatted string with a box-like look.
	 */
	public static String boxed(String message) {
		// The result always has CLINE's length: two border characters on each side, with the
		// message truncated to fit. A null message comes back as null through the caught
		// exception.
		try {
			if (message.length() > CLINE.length() - 4) {
				// shorten
				message = message.substring(0, CLINE.length() - 4);
				return CLINE.substring(0, 2) + message + CLINE.substring(CLINE.length() - 2, CLINE.length());
			}
			else {
				return CLINE.substring(0, 2) + message + CLINE.substring(2 + message.length(), CLINE.length());
			}
		}
		catch (RuntimeException re) {
			return message;
		}
	}
	
}
