package com.id.shared.encryption.certification;

/**
 * Check of the signed tickets that allow an update download. Signature keys and the ticket scheme
 * are not part of this code base and none is made: every ticket is refused.
 */
public final class UpdateTicket {

	private UpdateTicket() {
	}

	/**
	 * @return always false
	 */
	public static boolean isValid(String ticket, String clientIp, String fileName) {
		return false;
	}
}
