package com.id.shared.boundary.http;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RetrieveUpdateDataServletTest
{
	@TempDir
	Path webRoot;

	private static int request(String method, String url) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod(method);
		try {
			return con.getResponseCode();
		} finally {
			con.disconnect();
		}
	}

	@Test
	void hostedInJettyRefusesEveryTicketAndPost() throws Exception
	{
		Files.createDirectories(webRoot.resolve("data"));
		Files.writeString(webRoot.resolve("data/update.zip"), "data");

		// the host's part: a context whose resources hold the data folder, named by the context parameter dataDir
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.setResourceBase(webRoot.toString());
		context.setInitParameter(RetrieveUpdateDataServlet.PARAM_DATA_DIR, "data");
		context.addServlet(RetrieveUpdateDataServlet.class, "/update/*");
		context.addServlet(DefaultServlet.class, "/");
		server.setHandler(context);
		server.start();
		try {
			String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			// the file the servlet would forward to is there
			assertEquals(200, request("GET", base + "/data/update.zip"));
			// no ticket passes: the servlet answers "not found", with or without clientIp, and for a path out of the folder
			assertEquals(404, request("GET", base + "/update/0123456789abcdef/update.zip"));
			assertEquals(404, request("GET", base + "/update/0123456789abcdef/update.zip?clientIp=10.0.0.1"));
			assertEquals(404, request("GET", base + "/update/0123456789abcdef/update.zip?updateDataSubDir=../WEB-INF"));
			assertEquals(405, request("POST", base + "/update/0123456789abcdef/update.zip"));
		} finally {
			server.stop();
		}
	}
}
