/*
 * Builds one TLSv1.2 SSLContext, once and on first use, from the platform default key and trust
 * managers plus those loaded from keystores named in FileProperties. The first access to a Holder
 * member runs getDefaultSSLContext. That method fills the two static lists, system managers first
 * and configured ones after, wraps them in CompositeX509KeyManager and CompositeX509TrustManager,
 * and initialises the context. Holder then refers to the same lists, so getKeyManagerList and
 * getTrustManagerList show the managers the context consults. Failures while loading a keystore or
 * creating a manager are logged and that manager is left out; if the context itself cannot be
 * made, getSSLContext returns null.
 */
package com.id.shared.boundary.http.ssl;

import com.id.shared.FileProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IdLogikCompositeSSLContext is a singleton containing a {@link SSLContext} object
 * with the system {@link javax.net.ssl.KeyManager} and {@link javax.net.ssl.TrustManager} and
 * those of the keystores configured in the {@link FileProperties}. The following attributes are used to define the SSLContext:
 * <ul>
 * <li>The keystore given by the property https_keystore and the indexed properties https_keystore[n]</li>
 * <li>The matching passwords https_keystore_pwd and https_key_pwd (optionally encrypted)</li>
 * <li>The SSLProtocol “TLSv1.2”</li>
 * </ul>
 * <p>
 * Application can use the following API:
 * <ul>
 * <li>{@link #getTrustManagerList()} to retrieve the list of all available trust managers</li>
 * <li>{@link #getKeyManagerList()} to retrieve the list of all available key managers</li>
 * <li>{@link #getSSLContext()} to get the default SSLContext</li>
 * </ul>
 */
public final class IdLogikCompositeSSLContext {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(IdLogikCompositeSSLContext.class);

	/**
	 * Hard coded default SSLContext standard algorithm name
	 */
	private static final String JAVA8_DEFAULT_TRANSPORT_LAYER_SECURITY = "TLSv1.2";

	/**
	 * Property keys; an indexed keystore uses the same key with "[n]" appended, and a password may
	 * also be given under its key with ".encrypted" appended.
	 */
	private static final String DCS_PROP_HTTPS_KEYSTORE_PWD = "https_keystore_pwd";
	private static final String DCS_PROP_HTTPS_KEY_PWD = "https_key_pwd";
	private static final String DCS_PROP_HTTPS_KEYSTORE = "https_keystore";
	
	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private IdLogikCompositeSSLContext() {
		super();
	}

	/**
	 * Initialization-on-demand holder: the JVM initialises this class once, on the first read of
	 * any of its fields, and class initialisation is thread-safe, so the context is built once
	 * even with concurrent callers. A failure is never retried, since the class is not initialised
	 * again.
	 */
	private static final class Holder {

		private static final SSLContext SSL_CONTEXT = getDefaultSSLContext();
		
		/**
		 * These refer to the same list objects that getDefaultSSLContext filled while SSL_CONTEXT
		 * was initialised, not to copies.
		 */
		private static final List<X509TrustManager> TRUST_MANAGERS = trustManagerList;

		private static final List<X509ExtendedKeyManager> KEY_MANAGERS = keyManagerList;
	}

	/************************************************************************************************/
	/* API Support																					*/
	/************************************************************************************************/

	/**
	 * @return Default IdLogik SSLContext or {@code null} if the SSLContext has not been initialized correctly.
	 */
	@Nullable
	public static SSLContext getSSLContext() {
		// Returns the same instance on every call; null when TLSv1.2 is unknown or context init
		// failed.
		return Holder.SSL_CONTEXT;
	}

	/**
	 * Package-private and read-only; calling it also builds the context if that has not happened
	 * yet.
	 */
	static List<X509TrustManager> getTrustManagerList() {
		return Collections.unmodifiableList(Holder.TRUST_MANAGERS);
	}

	static List<X509ExtendedKeyManager> getKeyManagerList() {
		return Collections.unmodifiableList(Holder.KEY_MANAGERS);
	}

	/************************************************************************************************/
	/* Private Member																				*/
	/************************************************************************************************/

	private static final List<X509TrustManager>			trustManagerList = new ArrayList<>();

	/**
	 * Filled only inside getDefaultSSLContext during Holder initialisation, and not changed
	 * afterwards.
	 */
	private static final List<X509ExtendedKeyManager>	keyManagerList = new ArrayList<>();

	@Nullable
	private static SSLContext getDefaultSSLContext() {
		SSLContext sslContext = null;
		// System managers go in first, so both composites consult them before any configured
		// keystore.
		addSystemKeyAndTrustManagers(keyManagerList, trustManagerList);
		addIdLogikKeyAndTrustManagers(keyManagerList, trustManagerList);

		// Each array holds one composite, so all collected managers take part through it.
		KeyManager[] 					keyManagers = { new CompositeX509KeyManager(keyManagerList) };
		TrustManager[]					trustManagers = { new CompositeX509TrustManager(trustManagerList) };
		try {
			SSLContext context = SSLContext.getInstance(JAVA8_DEFAULT_TRANSPORT_LAYER_SECURITY);
			context.init(keyManagers, trustManagers, new SecureRandom());
			sslContext = context;
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error(String.format("TLS/SSL: wrong algorithm for SSLContext? %s", JAVA8_DEFAULT_TRANSPORT_LAYER_SECURITY), e);
		} catch (KeyManagementException e) {
			LOGGER.error("TLS/SSL: Can not initializing the SSLContext", e);
		}
		return sslContext;
	}

	private static void addSystemKeyAndTrustManagers(List<X509ExtendedKeyManager> keyManagers,
			List<X509TrustManager> trustManagers) {
		// adding the system KeyManager and TrustManager
		final String			defaultAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
		// A null keystore and password ask the factories for their defaults; for the trust manager
		// that means the platform's default trust store.
		X509ExtendedKeyManager keyManager = getKeyManager(defaultAlgorithm, null, null);
		keyManagers.add(keyManager);
		X509TrustManager		trustManager = getTrustManager(defaultAlgorithm, null);
		trustManagers.add(trustManager);
	}

	private static void addIdLogikKeyAndTrustManagers(List<X509ExtendedKeyManager> keyManagers,
			List<X509TrustManager> trustManagers) {
		FileProperties fileProperties = FileProperties.current();
		// Without current FileProperties only the system managers are used.
		if (fileProperties != null) {
			// getting the non-indexed properties
			addKeyAndTrustManager(getPropertyMaybeEncrypted(fileProperties, DCS_PROP_HTTPS_KEYSTORE_PWD),
								  getPropertyMaybeEncrypted(fileProperties, DCS_PROP_HTTPS_KEY_PWD),
								  fileProperties.getProperty(DCS_PROP_HTTPS_KEYSTORE),
								  keyManagers,
								  trustManagers);
			// getting index based properties to support multiple keystores
			int index = 0;
			// Reads https_keystore[0], [1], ... and stops at the first missing index, so with [0]
			// and [2] set, [2] is never read. The unindexed keystore is added before all indexed
			// ones and so ranks ahead of them.
			while (fileProperties.getProperty(DCS_PROP_HTTPS_KEYSTORE + "["  + index + "]") != null) {
				addKeyAndTrustManager(getPropertyMaybeEncrypted(fileProperties, DCS_PROP_HTTPS_KEYSTORE_PWD + "["  + index + "]"),
									  getPropertyMaybeEncrypted(fileProperties, DCS_PROP_HTTPS_KEY_PWD + "["  + index + "]"),
									  fileProperties.getProperty(DCS_PROP_HTTPS_KEYSTORE + "[" + index + "]"),
									  keyManagers,
									  trustManagers);
				// next index
				++index;
			}
		}
	}

	private static void addKeyAndTrustManager(String keystorePassword, String keyPassword, String keystorePath,
			List<X509ExtendedKeyManager> keyManagers, List<X509TrustManager> trustManagers) {
		final String defaultAlgorithm = KeyManagerFactory.getDefaultAlgorithm();

		// A keystore is used only if both its path and its keystore password are non-empty. A null
		// key password still adds the trust manager but no key manager; an empty one is passed on
		// as an empty char array.
		if (keystorePath != null && !keystorePath.isEmpty() && keystorePassword != null && !keystorePassword.isEmpty()) {
			KeyStore		keyStore = getKeyStore(keystorePath, keystorePassword);
			X509TrustManager	trustManager = getTrustManager(defaultAlgorithm, keyStore);
			if (trustManager != null) {
				trustManagers.add(trustManager);
			}
			if (keyPassword != null) {
				X509ExtendedKeyManager keyManager = getKeyManager(defaultAlgorithm, keyStore, keyPassword.toCharArray());
				if (keyManager != null) {
					keyManagers.add(keyManager);
				}
			}
		}
	}

	/**
	 * @param factoryAlgorithme
	 * @param keyStore
	 * @param keyPassword
	 * @return  the key manager 
	 * @see KeyManagerFactory#init(KeyStore, char[])
	 */
	@Nullable
	private static X509ExtendedKeyManager getKeyManager(String factoryAlgorithme, KeyStore keyStore, char[] keyPassword) {
		try {
			KeyManagerFactory keyMgrFactory = KeyManagerFactory.getInstance(factoryAlgorithme);
			keyMgrFactory.init(keyStore, keyPassword);

			KeyManager[] keyManagers = keyMgrFactory.getKeyManagers();

			if (keyManagers == null) {
				return null;
			}
			// Only the first manager from the factory is examined: findFirst runs before filter,
			// so a first element that is not an X509KeyManager gives null even if later ones would
			// fit.
			final Optional<KeyManager>	optional = Arrays.asList(keyManagers).stream()
					.findFirst()
					.filter(keyManager -> keyManager != null && keyManager instanceof X509KeyManager);
			if (!optional.isPresent()) {
				return null;
			}

			return (X509ExtendedKeyManager)optional.get();

		} catch (NoSuchAlgorithmException e) {
			LOGGER.error(String.format("TLS/SSL: Algorithm Exception %s", factoryAlgorithme), e);
		} catch (UnrecoverableKeyException e) {
			LOGGER.error("TLS/SSL: exception while reading a key for the key manager", e);
		} catch (KeyStoreException e) {
			LOGGER.error("TLS/SSL: exception while initializing the key manager factory", e);
		}
		return null;
	}

	/**
	 * @param factoryAlgorithme
	 * @param keyStore
	 * @return the trust manager or null
	 * @see TrustManagerFactory#init(KeyStore)
	 */
	@Nullable
	private static X509TrustManager getTrustManager(String factoryAlgorithme, KeyStore keyStore) {
		try {
			final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(factoryAlgorithme);
			trustManagerFactory.init(keyStore);
			final List<TrustManager>	trustManagers = Arrays.asList(trustManagerFactory.getTrustManagers());
			if (trustManagers == null) {
				return null;
			}
			// As in getKeyManager, only the first element is tested, because findFirst comes
			// before filter.
			final Optional<TrustManager> optional = trustManagers.stream()
					.findFirst()
					.filter(trustManager -> trustManager != null && trustManager instanceof X509TrustManager);
			if (!optional.isPresent()) {
				return null;
			}
			final TrustManager trustManager = optional.get();
			return (X509TrustManager) trustManager;

		} catch (NoSuchAlgorithmException e) {
			LOGGER.error(String.format("TLS/SSL: Algorithm Exception %s", factoryAlgorithme), e);
		} catch (KeyStoreException e) {
			LOGGER.error("TLS/SSL: exception while reading the key store", e);
		}
		return null;
	}

	/**
	 * @param keystorePath
	 * @param keystorePWD
	 * @return the key store
	 */
	@Nullable
	private static KeyStore getKeyStore(final String keystorePath, final String keystorePWD) {
		// On any failure the error is logged and the method still returns: null if getInstance
		// failed, otherwise the instance created before the failure. The stream is closed in
		// finally in every case.
		KeyStore 		keyStore = null;
		FileInputStream	is = null;
		try {
			// KeyStore.getDefaultType reads the keystore.type security property, so every
			// configured keystore is opened as that one type.
			final String kstype = KeyStore.getDefaultType();

			// loading the keystore
			keyStore = KeyStore.getInstance(kstype);
			is = new FileInputStream(keystorePath);
			keyStore.load(is, keystorePWD.toCharArray());
		} catch (FileNotFoundException e) {
			LOGGER.error(String.format("TLS/SSL: Can not find the file: %s", keystorePath), e);
		} catch (CertificateException e) {
			LOGGER.error("TLS/SSL: CertificateException while reading the keystore", e);
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error("TLS/SSL: Algorithm Exception", e);
		} catch (KeyStoreException e) {
			LOGGER.error("TLS/SSL: exception while reading the keystore", e);
		} catch (IOException e) {
			LOGGER.error(String.format("I/O: exception while reading the keystore: %s", keystorePath), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LOGGER.error(String.format("I/O: exception while reading the keystore: %s", keystorePath), e);
				}
			}
		}
		return keyStore;
	}

	/**
	 * Prefers the value that getDecryptedProperty returns for the key with ".encrypted" appended,
	 * and reads the plain key if that value is null or empty. E.g. with
	 * https_keystore_pwd.encrypted set, its decrypted value wins over https_keystore_pwd. Null
	 * FileProperties or an empty key give null.
	 */
	@Nullable
	private static String getPropertyMaybeEncrypted(FileProperties fileProperties, final String key) {
		if (fileProperties != null && !key.isEmpty()) {
			String preEncryptedValue = fileProperties.getDecryptedProperty(key + ".encrypted");
			return (preEncryptedValue == null || preEncryptedValue.isEmpty()) ? fileProperties.getProperty(key) : preEncryptedValue;
		}
		return null;
	}

}
