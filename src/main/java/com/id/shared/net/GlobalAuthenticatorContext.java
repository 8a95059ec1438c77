package com.id.shared.net;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.URL;

/**
 * Simple interface with the same methods as the {@link java.net.Authenticator}.
 * This interface gets inserted into the callback,
 * {@link GlobalAuthenticatorCallback#getPasswordAuthentication(GlobalAuthenticatorContext)}.
 * 
 */
public interface GlobalAuthenticatorContext {
    /**
     * @return The fully qualified name of the host name or IP address of the requesting site.
     */
    String getRequestingHost();

    /**
     * @return The port number for the requested connection.
     */
    int getRequestingPort();

    /**
     * @return A prompt string if there is one.
     */
    String getRequestingPrompt();

    /**
     * Gets the name of the protocol naming the requesting service.<br>
     * This is often just the requesting URL's scheme, but may be different, for example when using a protocol's secure
     * method for connection negotiation of a plain text socket (for example, FTP with TLS).
     * 
     * @return The name of the protocol that is requesting authentication.
     */
    String getRequestingProtocol();

    /**
     * @return The authentication scheme used (BASIC, DIGEST, NTLM, ...).
     */
    String getRequestingScheme();

    /**
     * @return The address of the site the requesting connection.
     */
    InetAddress getRequestingSite();

    /**
     * @return The URL for which authentication is being requested.
     */
    URL getRequestingURL();

    /**
     * @return The type of the requesting entity, whether it be a proxy or server.
     */
    Authenticator.RequestorType getRequestorType();
}
