/*
 * Trusts a certificate chain as soon as any one of several trust managers accepts it. Each check
 * method tries the managers in list order, logs a refusal at debug level and goes on. Only when
 * all refuse, or the list is empty, does it throw its own CertificateException. getAcceptedIssuers
 * joins the issuers of all managers in the same order, duplicates included.
 */
package com.id.shared.boundary.http.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Combination of multiple {@link X509TrustManager}.
 *
 */
public class CompositeX509TrustManager implements X509TrustManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(CompositeX509TrustManager.class);

    private final List<X509TrustManager> trustManagers;

    /**
     * Constructor
     *
     * @param trustManagers List of TrustManager
     */
    public CompositeX509TrustManager(List<X509TrustManager> trustManagers) {
        // A read-only view of the caller's list, not a copy, so later changes to that list stay
        // visible.
        this.trustManagers = Collections.unmodifiableList(trustManagers);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        for (X509TrustManager trustManager : trustManagers) {
            // Only CertificateException is caught here; any other exception thrown by a manager
            // leaves the loop and the method at once.
            try {
            	trustManager.checkClientTrusted(chain, authType);
                // found a trust manager that recognizes the client cert
            	// so we trust it.
            	return; 
            } catch (CertificateException e) { 	
                LOGGER.debug("You can ignore this log. Maybe another TrustManager will trust them", e);
            }
        }
        // The exceptions of the single managers were only logged, so this one carries none of them
        // as its cause.
        throw new CertificateException("None of the TrustManagers trust this certificate chain");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        for (X509TrustManager trustManager : trustManagers) {
            try {
                trustManager.checkServerTrusted(chain, authType);
                // found a trust manager that recognizes the server cert 
                // so we trust it.
                return;
            } catch (CertificateException e) {
                LOGGER.debug("You can ignore this log. Maybe another TrustManager will trust them", e);
            }
        }
        throw new CertificateException("None of the TrustManagers trust this certificate chain");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> certificates = new ArrayList<>();
        for (X509TrustManager trustManager : trustManagers) {
            X509Certificate[] acceptedIssuers = trustManager.getAcceptedIssuers();
            for (X509Certificate acceptedIssuer : acceptedIssuers) {
                certificates.add(acceptedIssuer);
            }
        }
        return certificates.stream().toArray(X509Certificate[]::new);
    }

}
