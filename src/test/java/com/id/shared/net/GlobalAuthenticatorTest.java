/*
 * Starts a JDK HttpServer on a free loopback port that demands Basic credentials user/secret, then
 * checks that the GlobalAuthenticator singleton calls a registered callback only when protocol,
 * host and port all match the request. A callback registered for the wrong port leaves the request
 * unanswered with 401. Once the right port is registered, the callback is asked with the scheme
 * and realm and the request succeeds.
 */
package com.id.shared.net;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.URL;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

class GlobalAuthenticatorTest
{
	private static int get(URL url) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		try {
			return con.getResponseCode();
		} finally {
			// Disconnect so the next request opens a new connection and is authenticated again.
			con.disconnect();
		}
	}

	@Test
	void answersABasicAuthRequestOnlyForTheRegisteredProtocolHostAndPort() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		}).setAuthenticator(new BasicAuthenticator("test-realm") {
			@Override
			public boolean checkCredentials(String user, String password) {
				return user.equals("user") && password.equals("secret");
			}
		});
		server.start();
		try {
			int port = server.getAddress().getPort();
			URL url = new URL("http://127.0.0.1:" + port + "/data");
			GlobalAuthenticator authenticator = GlobalAuthenticator.getInstance();
			// A two-element array lets the lambda record the scheme and prompt it was asked with.
			String[] asked = new String[2];
			GlobalAuthenticatorCallback callback = context -> {
				asked[0] = context.getRequestingScheme();
				asked[1] = context.getRequestingPrompt();
				return new PasswordAuthentication("user", "secret".toCharArray());
			};

			// Registered for port + 1 only: the request is not answered, so it stays at 401 and
			// the callback is never called.
			authenticator.registerCallback("http", "127.0.0.1", port + 1, callback);
			assertEquals(401, get(url));
			assertNull(asked[0]);

			authenticator.registerCallback("http", "127.0.0.1", port, callback);
			assertEquals(200, get(url));
			// The scheme is compared in lower case, so the check holds whatever case the JDK
			// reports.
			assertEquals("basic", asked[0].toLowerCase());
			assertEquals("test-realm", asked[1]);
		} finally {
			server.stop(0);
		}
	}
}
