package com.id.shared.net;

import java.net.PasswordAuthentication;

/**
 * Interface to be implemented by objects that are registered as a callback at the {@link GlobalAuthenticator}.
 * 
 */
public interface GlobalAuthenticatorCallback {
	/**
	 * Called by the global authenticator to get the password authentication
	 * through the global authenticator registered by the protocol, host
	 * and port.
	 * 
	 * @param context
	 *            The current global authenticator context.
	 * @return Password authentication info.
	 */
    PasswordAuthentication getPasswordAuthentication(GlobalAuthenticatorContext context);
}
