/*
 * Serves update files stored inside the web application, but only to callers holding a valid
 * ticket. init turns the context parameter dataDir into a root path such as "/data/". doGet splits
 * the path info into a ticket and a file name and may insert the updateDataSubDir request
 * parameter below that root. It then asks UpdateTicket whether the ticket fits the caller's remote
 * address and the file name, refuses paths that climb out with ".." or start at WEB-INF or
 * META-INF, and forwards to the resource. Every failure in doGet ends in a 404 with the message
 * logged, and POST gets 405.
 */
package com.id.shared.boundary.http;

import com.id.shared.encryption.certification.UpdateTicket;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrieveUpdateDataServlet extends HttpServlet implements Servlet {

	private static final long serialVersionUID = 4276801464126493786L;

	public static final String PARAM_DATA_DIR = "dataDir";
	
	private static final Logger log = LoggerFactory.getLogger(RetrieveUpdateDataServlet.class);

	/**
	 * Root path with a leading and trailing slash, set once by init and only read afterwards.
	 */
	private String dataDir;

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Das Ticket wird immer mit der Remote-Adresse der Anfrage geprueft,
		// auch wenn der Parameter clientIp gesetzt ist.
		String clientIp = req.getRemoteAddr();
		// Without the parameter, files come straight from dataDir; with it the sub directory is
		// appended, e.g. dataDir "/data/" and updateDataSubDir "v2" give "/data/v2/".
		String subDataDir = dataDir;
		String updateDataSubDir = "";

		if ( req.getParameterMap().containsKey("updateDataSubDir") ) {
			updateDataSubDir = req.getParameter("updateDataSubDir");
			StringBuilder tmp = new StringBuilder();
			tmp.append(dataDir);
			tmp.append(updateDataSubDir);
			tmp.append("/");
			subDataDir = tmp.toString();
		}
		
		String path = req.getPathInfo();
		log.info("GET -> " + clientIp + "  " + subDataDir + "  " + path);

		try {
			// A request without extra path info gives a null path here, and the resulting
			// exception also ends in the 404 below.
			if ( path.startsWith("/") ) {
				path = path.substring(1);
			}
			int slashPos = path.indexOf('/'); 
			// slashPos -1 (no slash) and 0 (empty ticket) are both refused; "abc/pkg/x.zip" yields
			// ticket "abc" and file name "pkg/x.zip", so the file name may keep further slashes.
			if ( slashPos < 1 ) {
				throw new IllegalArgumentException("Falscher PathInfo: \"" + path + "\"");
			}
			String ticket = path.substring(0, slashPos);
			String fileName = path.substring(slashPos + 1);

			boolean isValid = UpdateTicket.isValid(ticket, clientIp, fileName);

			if ( ! isValid ) {
				throw new IllegalArgumentException("Ticket is invalid: \"" + ticket + "\", clientIp=\"" + clientIp + "\", updateDataSubDir=\"" + updateDataSubDir + "\", fileName=\"" + fileName + "\"");
			}
			
			String resourcePath = subDataDir + fileName;
			// The sub directory is checked on its own as well, so a value like "../x" is refused
			// at once even when the joined path would still normalise inside the web application.
			if ( ! isPublicResource(resourcePath) || ! isPublicResource(updateDataSubDir) ) {
				throw new IllegalArgumentException("Falscher Pfad: \"" + resourcePath + "\"");
			}
			RequestDispatcher disp = getServletContext().getRequestDispatcher(resourcePath);
			disp.forward(req, resp);

		} catch (Exception e) {
			// Every exception in the try, from a malformed path to a failed forward, gets the same
			// 404 response; only the message is logged.
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			log.error(e.getMessage());
		}
	}

	/**
	 * Normalises the path in memory: it splits on forward and back slashes, cuts matrix parameters
	 * after ';', drops empty and '.' segments, and pops one segment per '..', refusing a '..' with
	 * nothing left to pop. The result is refused only if the first remaining segment is WEB-INF or
	 * META-INF in any letter case, e.g. "/data/../web-inf/web.xml" leaves web-inf first and gives
	 * false, while an empty string leaves no segments and gives true.
	 */
	private static boolean isPublicResource(String resourcePath) {
		Deque<String> segments = new ArrayDeque<>();
		for (String segment : resourcePath.split("[/\\\\]")) {
			int paramPos = segment.indexOf(';');
			if ( paramPos >= 0 ) {
				segment = segment.substring(0, paramPos);
			}
			if ( segment.isEmpty() || segment.equals(".") ) {
				continue;
			}
			if ( segment.equals("..") ) {
				if ( segments.isEmpty() ) {
					return false;
				}
				segments.removeLast();
			} else {
				segments.addLast(segment);
			}
		}
		String first = segments.peekFirst();
		return first == null || !(first.equalsIgnoreCase("WEB-INF") || first.equalsIgnoreCase("META-INF"));
	}

	protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	@Override
	public void init() throws ServletException {
		super.init();
				
		// A missing parameter stops the servlet from starting; the value is wrapped in slashes
		// because getRequestDispatcher needs a context-relative path starting with '/', e.g.
		// "data" becomes "/data/".
		StringBuilder tmp = new StringBuilder();
		String dir = getServletContext().getInitParameter(PARAM_DATA_DIR);
		if ( dir == null ) {
			throw new ServletException("Init-Parameter \"" + PARAM_DATA_DIR + "\" nicht gesetzt!");
		}
		tmp.append("/");
		tmp.append(dir);
		tmp.append("/");
		dataDir = tmp.toString();
	}
	
}
