/*
 * Presents several key managers to the TLS layer as one by asking them in list order. For choosing
 * an alias and for fetching a private key or certificate chain, the first non-null answer wins
 * (for chains, the first non-empty one), and null means none of them had one. The alias listings
 * instead gather the non-empty arrays of every manager and merge them through getAliases. Key and
 * chain are looked up separately, so each comes from the first manager that knows the alias.
 */
package com.id.shared.boundary.http.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Combination of multiple {@link X509ExtendedKeyManager}.
 *
 */
public class CompositeX509KeyManager extends X509ExtendedKeyManager {

    /**
     * Order decides precedence: an earlier manager shadows a later one that would also answer.
     */
    private final List<X509ExtendedKeyManager> keyManagers;

    /**
     * Constructor
     *
     * @param keyManagers List of Key Managers
     */
    public CompositeX509KeyManager(List<X509ExtendedKeyManager> keyManagers) {
        // unmodifiableList is a read-only view, not a copy, so managers the caller adds to the
        // passed list later still take part; a null list is rejected here with a
        // NullPointerException.
        this.keyManagers = Collections.unmodifiableList(keyManagers);
    }

    @Nullable
    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // A null result tells the TLS layer that no manager has a suitable client key.
        for (X509ExtendedKeyManager keyManager : keyManagers) {
            String alias = keyManager.chooseClientAlias(keyType, issuers, socket);
            if (alias != null) {
                return alias;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        for (X509ExtendedKeyManager keyManager : keyManagers) {
            String alias = keyManager.chooseServerAlias(keyType, issuers, socket);
            if (alias != null) {
                return alias;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public PrivateKey getPrivateKey(String alias) {
        for (X509ExtendedKeyManager keyManager : keyManagers) {
            PrivateKey privateKey = keyManager.getPrivateKey(alias);
            if (privateKey != null) {
                return privateKey;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        for (X509ExtendedKeyManager keyManager : keyManagers) {
            X509Certificate[] certs = keyManager.getCertificateChain(alias);
            // An empty chain counts as no answer, so the search moves on to the next manager.
            if (certs != null && certs.length > 0) {
                return certs;
            }
        }
        return null;
    }

    @Nullable
    @Override

    public String[] getClientAliases(String keyType, Principal[] issuers) {

        // Only non-empty arrays are kept, so when no manager has an alias getAliases returns null
        // rather than an empty array.
        List<String[]> clientAliases = new ArrayList<>();

        for (X509ExtendedKeyManager keyManager : keyManagers) {
            String k[] = keyManager.getClientAliases(keyType, issuers);
            if (k != null && k.length > 0) {
                clientAliases.add(k);
            }
        }
        return getAliases(clientAliases);
    }

    @Nullable
    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {

        List<String[]> serverAliases = new ArrayList<>();

        for (X509ExtendedKeyManager keyManager : keyManagers) {
            String k[] = keyManager.getServerAliases(keyType, issuers);
            if (k != null && k.length > 0) {
                serverAliases.add(k);
            }
        }
        return getAliases(serverAliases);
    }

    /**
     * Same first-match rule as chooseClientAlias, for connections driven by an SSLEngine instead
     * of a socket.
     */
    @Override
    public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
        for (X509ExtendedKeyManager keyManager : keyManagers) {
            String alias = keyManager.chooseEngineClientAlias(keyType, issuers, engine);
            if (alias != null) {
                return alias;
            }
        }
        return null;
    }

    @Override
    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
        for (X509ExtendedKeyManager keyManager : keyManagers) {
            String alias = keyManager.chooseEngineServerAlias(keyType, issuers, engine);
            if (alias != null) {
                return alias;
            }
        }
        return null;
    }

    @Nullable
    private static String[] getAliases(List<String[]> aliasList) {
        String[] allAliases = null;
        for (String[] someAliases : aliasList) {
            if (allAliases == null) {
                allAliases = someAliases;
            } else {
                allAliases = Stream.concat(Arrays.stream(someAliases), Arrays.stream(allAliases))
                        .toArray(String[]::new);
            }
        }
        return allAliases;
    }

}
