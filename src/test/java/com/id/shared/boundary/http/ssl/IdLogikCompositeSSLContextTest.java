/*
 * Checks that the SSL context built by IdLogikCompositeSSLContext trusts a server whose
 * self-signed certificate sits in a keystore named by the settings file. The test makes the
 * keystore with the JDK's keytool and serves HTTPS from it with the JDK's built-in server. It
 * shows that the default context refuses the handshake, then points FileProperties at a properties
 * file listing the keystore and expects a 200 through the composite context.
 */
package com.id.shared.boundary.http.ssl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.id.shared.FileProperties;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

class IdLogikCompositeSSLContextTest
{
	@TempDir
	Path dir;

	private static int get(URL url, SSLContext sslContext) throws Exception
	{
		HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
		// The socket factory is set on this connection only, so the JVM-wide default stays
		// untouched for the other check.
		con.setSSLSocketFactory(sslContext.getSocketFactory());
		try {
			return con.getResponseCode();
		} finally {
			con.disconnect();
		}
	}

	@Test
	void trustsAServerWhoseCertificateIsInAKeystoreOfTheSettings() throws Exception
	{
		File keystore = dir.resolve("server.p12").toFile();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
				"-storepass", "secret", "-keypass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		SSLContext serverContext = SSLContext.getInstance("TLS");
		// Null trust managers and random source take the defaults; the server only needs its key
		// to present.
		serverContext.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			URL url = new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/");
			// The certificate is self-signed and not in the default trust store, so the default
			// context must fail the handshake.
			assertThrows(SSLHandshakeException.class, () -> get(url, SSLContext.getDefault()));

			Path settings = dir.resolve("settings.properties");
			Properties props = new Properties();
			props.setProperty("https_keystore[0]", keystore.getPath());
			props.setProperty("https_keystore_pwd[0]", "secret");
			props.setProperty("https_key_pwd[0]", "secret");
			try (OutputStream out = Files.newOutputStream(settings)) {
				props.store(out, null);
			}
			FileProperties.setFileName(settings.toString());
			assertEquals(200, get(url, IdLogikCompositeSSLContext.getSSLContext()));
		} finally {
			// Clearing the settings file name keeps later tests from reading this temporary file.
			FileProperties.setFileName(null);
			server.stop(0);
		}
	}
}
