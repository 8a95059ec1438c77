package com.id.shared.net;

import java.io.IOException;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Import into HTTP client performing authentication, e.g. Apache
 * HTTPClient:
 * 
 * <pre>
 * GlobalAuthenticator.getInstance();
 * // Apache HTTPClient:
 * httpClient = new DefaultHttpClient();
 * HttpParams httpParams = httpClient.getParams();
 * httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, true);
 * httpParams.setBooleanParameter(ClientPNames.HANDLE_AUTHENTICATION, false);
 * httpClient.setParams(httpParams);
 * </pre>
 * 
 * Limitation: The current implementation provides only one set of login data
 * for each protocol, host and port.
 * 
 */
public class GlobalAuthenticator extends Authenticator {
    /**
     * Holder class to create the only allowed instance of this class. Allows the JVM to make this threadsafe and
     * lazilly loaded (because this class will not be loaded until the user calls
     * getInstance(), which will cause GlobalAuthenticatorHolder to be initialized).
     */
    private static class GlobalAuthenticatorHolder {
		/**
		 * The only allowed instance of the enclosing class.
		 */
		public final static GlobalAuthenticator INSTANCE = new GlobalAuthenticator();
	}

    /**
     * Returns the only allowed instance of this class.
     * 
     * @return The only allowed instance of this class (the return value is never <code>null</code>).
     */
    public static GlobalAuthenticator getInstance() {
        // The first call loads the holder class, which builds the instance and installs it as the
        // process-wide default authenticator and cookie handler. Later calls return that same
        // instance.
        return GlobalAuthenticatorHolder.INSTANCE;
    }

    // createKey() ///////////////////////////////////////////////////////////////////////////////////////////////
    private static String createKey(String protocol, String host, int port) {
        return String.format("%s://%s:%d", protocol, host, port); //$NON-NLS-1$
    }

    // attributes ////////////////////////////////////////////////////////////////////////////////////////////////
    private ConcurrentHashMap<String, GlobalAuthenticatorCallback> callbacks = new ConcurrentHashMap<>();

    private GlobalAuthenticator() {
        super();
        // This replaces any default authenticator set before, for the whole JVM.
        Authenticator.setDefault(this);
        // A null store makes CookieManager use its in-memory store. ACCEPT_ALL accepts cookies
        // from every host. The overrides below only delegate to the superclass.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL) {
			@Override
			public void setCookiePolicy(CookiePolicy cookiePolicy) {
				super.setCookiePolicy(cookiePolicy);
			}
			
			@Override
			public CookieStore getCookieStore() {
				return super.getCookieStore();
			}
			
			@Override
			public Map<String, List<String>> get(URI uri,
					Map<String, List<String>> requestHeaders)
					throws IOException {
				return super.get(uri, requestHeaders);
			}
			@Override
			public void put(URI uri, Map<String, List<String>> responseHeaders)
					throws IOException {
				super.put(uri, responseHeaders);
			}
		});
    }

    // getContext() ///////////////////////////////////////////////////////////////////////////////////////////////
    private GlobalAuthenticatorContext getContext() {
        // Each getter reads the authenticator's requesting fields when called. Values therefore
        // describe the request in progress, so use them inside the callback.
        return new GlobalAuthenticatorContext() {
            @Override
            public String getRequestingHost() {
                return GlobalAuthenticator.this.getRequestingHost();
            }

            @Override
            public int getRequestingPort() {
                return GlobalAuthenticator.this.getRequestingPort();
            }

            @Override
            public String getRequestingPrompt() {
                return GlobalAuthenticator.this.getRequestingPrompt();
            }

            @Override
            public String getRequestingProtocol() {
                return GlobalAuthenticator.this.getRequestingProtocol();
            }

            @Override
            public String getRequestingScheme() {
                return GlobalAuthenticator.this.getRequestingScheme();
            }

            @Override
            public InetAddress getRequestingSite() {
                return GlobalAuthenticator.this.getRequestingSite();
            }

            @Override
            public URL getRequestingURL() {
                return GlobalAuthenticator.this.getRequestingURL();
            }

            @Override
            public RequestorType getRequestorType() {
                return GlobalAuthenticator.this.getRequestorType();
            }
        };
    }

    // registerCallback() ///////////////////////////////////////////////////////////////////////////////////////
    /**
     * Registers the given global authenticator callback.
     * 
     * @param protocol
     *            The protocol of the URL for which the global authenticator callback is valid.
     * @param host
     *            The host of the URL for which the global authenticator callback is valid.
     * @param port
     *            The port of the URL for which the global authenticator callback is valid.
     * @param callback
     *            The global authenticator callback to register (may be <code>null</code>).<br>
     *            A <code>null</code> callback removes the previously registered callback for this protocol, host and
     *            port.
     */
    public void registerCallback(String protocol, String host, int port, GlobalAuthenticatorCallback callback) {
        // A null protocol or host is ignored: nothing is registered and nothing is removed.
        if ((protocol == null) || (host == null)) {
            return;
        }
        String key = createKey(protocol, host, port);
        // A null callback unregisters the entry for this protocol, host and port.
        if (callback == null) {
            this.callbacks.remove(key);
        } else {
            this.callbacks.put(key, callback);
        }
    }

    // getPasswordAuthentication() ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Builds the key in the same format as registerCallback. A callback only matches if it was
        // registered with exactly the protocol, host and port the JDK reports here.
        String key = createKey(getRequestingProtocol(), getRequestingHost(), getRequestingPort());
        GlobalAuthenticatorCallback callback = this.callbacks.get(key);
        if (callback != null) {
            return callback.getPasswordAuthentication(getContext());
        }
        // Returning null means no credentials are offered for this request.
        return null;
    }
}
