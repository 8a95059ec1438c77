/*
 * Exercises HttpClientBugtrackerAccess end to end against a JiraStandIn HTTP server that each test
 * starts on a free loopback port and stops afterwards. The server's address reaches the client
 * only through the jira.uri system property: startServer sets it before any test calls client(),
 * and the child JVMs get it again as a -D option. Results are checked through the client's own
 * Issue objects. For comments and time tracking, which Issue does not carry, they are checked
 * through fields(), which reads the REST issue resource directly. Tests that need a fresh JVM
 * start one from the current java.home and class path and wait at most 60 seconds for it.
 */
package com.id.shared.jira;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.HttpClients;
import org.codehaus.jettison.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.id.shared.jira.config.BugtrackerLoginHandlerImpl;
import com.id.shared.jira.standin.JiraStandIn;

/** The Jira client against the Jira stand-in (stubs/), started on a free port for each test. */
class HttpClientBugtrackerAccessTest {
	/**
	 * Credentials the JiraStandIn server is built with; a login with any other password, as in
	 * loginAndRefusedLogin, is refused.
	 */
	private static final String USER = "service.prod@company.example";
	private static final String PASSWORD = "pw-27";
	/**
	 * Account ids the transition tests expect as assignees; they are compared as opaque strings,
	 * so both formats are kept exactly as the server returns them.
	 */
	private static final String DEV_ONE = "6051eae806cbba006af80112";
	private static final String DEV_TWO = "557058:07338f56-2438-4e52-8280-efdb9dceb92e";
	private static final String BACKUP_TESTER = "63887d83f48fbd9b62d872ca";

	/**
	 * A new instance for each test from startServer, so the comment index 0 read in other tests
	 * refers to that test's own write.
	 */
	private JiraStandIn server;
	private String uri;

	@BeforeEach
	void startServer() throws Exception {
		server = new JiraStandIn(USER, PASSWORD);
		// Port 0 lets start choose a free port, which it returns, so parallel or repeated runs do
		// not collide on a fixed port.
		uri = "http://127.0.0.1:" + server.start(0);
		// client() passes no address, so the client takes the server's URI from this property.
		System.setProperty("jira.uri", uri);
	}

	@AfterEach
	void stopServer() {
		server.stop();
		// Cleared so a later test, or another class in this JVM, does not reach a server that is
		// already stopped.
		System.clearProperty("jira.uri");
		// the client's login sets the JVM-wide trust store type to Windows' one; later tests in this JVM need the default
		System.clearProperty("javax.net.ssl.trustStoreType");
	}

	private static HttpClientBugtrackerAccess client() {
		// The factory's return type is wider; the cast gives the tests the concrete class's
		// methods such as setReadOnly and getIssue.
		return (HttpClientBugtrackerAccess) BugtrackerClientFactory.getJiraClient(USER, PASSWORD);
	}

	/** reads the issue straight from the server, for what the client's Issue does not carry */
	private JSONObject fields(String key, String fields) throws Exception {
		// Basic authentication header: "user:password" encoded as UTF-8 bytes, then Base64.
		String auth = Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
		// The fields query limits the reply to the named fields; for example "comment" yields
		// fields.comment.comments, which the callers walk down to the first body.
		HttpURLConnection get = (HttpURLConnection) new URL(uri + "/rest/api/2/issue/" + key + "?fields=" + fields)
				.openConnection();
		get.setRequestProperty("Authorization", "Basic " + auth);
		// getInputStream throws on an error status, so a missing or forbidden issue fails the
		// calling test instead of returning empty fields.
		try (InputStream in = get.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("fields");
		}
	}

	@Test
	void loginAndRefusedLogin() {
		assertTrue(client().isReady());
		// A separate login handler with its own default HttpClient and a wrong password, so the
		// refused login does not disturb the working client above.
		BugtrackerLoginHandlerImpl wrong = new BugtrackerLoginHandlerImpl(USER, "wrong", HttpClients.createDefault(),
				BugtrackerClientFactory.getConfig());
		assertFalse(wrong.requestLogin());
		assertFalse(wrong.isReady());
	}

	@Test
	void searchByJql() {
		HttpClientBugtrackerAccess client = client();
		List<String> keys = new ArrayList<>();
		// ORDER BY key fixes the order, so the list can be compared element by element.
		client.getIssuesFromJqlSearch("project = SEG AND status = Open ORDER BY key", 100, 100, 0)
				.forEach(i -> keys.add(i.getKey()));
		// SEG-303 is open too, but the service account may not see it
		assertEquals(Arrays.asList("SEG-302", "SEG-7154"), keys);
		// The two conditions are joined with OR; each matching issue appears once, giving two, and
		// SEG-301 is first with an assignee reported inactive.
		List<Issue> found = client.getIssuesFromJqlSearch("assignee = " + DEV_ONE + " OR updated >= 2024-05-05", 100, 0, 0);
		assertEquals(2, found.size());
		assertEquals("SEG-301", found.get(0).getKey());
		assertFalse(found.get(0).isAssigneeActive());
	}

	@Test
	void readIssue() {
		HttpClientBugtrackerAccess client = client();
		// The remaining estimate is read in seconds: 7200 is two hours.
		Issue issue = client.getIssue("SEG-233");
		assertEquals(3, issue.getStatus());
		assertEquals("In Progress", issue.getStatusName());
		assertEquals("6022547e4fb89e0070b0d837", issue.getAssignee());
		assertTrue(issue.isReporterActive());
		assertEquals("0", issue.getResolution());
		assertEquals(Map.of(10100, "Search", 10101, "Rules"), issue.getComponents());
		assertEquals("Defect", issue.getCustomFieldValue("customfield_10181"));
		assertEquals(7200, issue.getRemainingEstimateSeconds());
		// A forbidden issue is reported by an AccessForbiddenException, not by a null result.
		assertThrows(AccessForbiddenException.class, () -> client.getIssue("SEG-303"));

		// These lookups map names to ids given as strings; getOption maps an option id back to its
		// name, so 10311 round-trips to the same name as in the line above.
		assertEquals("10023", client.getStatusIds().get("Feedback"));
		assertEquals("customfield_10234", client.getCustomFieldIds().get("Assumption"));
		assertEquals("10311", client.getCustomFieldOptions("SEG-233").get("customfield_10222").get("Behoben in Datenbank"));
		assertEquals("Behoben in Datenbank", client.getOption("10311"));
		assertEquals("10101", client.getComponents("SEG").get("Rules"));
	}

	@Test
	void updateFieldAndComment() throws Exception {
		HttpClientBugtrackerAccess client = client();
		// The second field is set by option id 10311, which readIssue shows to be "Behoben in
		// Datenbank" of customfield_10222; isSolvedInDatabase below checks that value.
		client.updateIssue("SEG-233", Arrays.asList(new IssueField("customfield_10234", "Annahme A"),
				new IssueField("customfield_10222", "10311", true)), "Geprueft");
		// Component 10101 is "Rules" for SEG, so only 10100 "Search" remains.
		client.removeComponent("SEG-233", 10101);
		Issue issue = client.getIssue("SEG-233");
		assertEquals("Annahme A", issue.getCustomFieldValue("customfield_10234"));
		assertTrue(client.isSolvedInDatabase(issue));
		assertEquals(Map.of(10100, "Search"), issue.getComponents());
		// The third argument of updateIssue becomes the first comment on the issue, read back
		// straight from the server.
		assertEquals("Geprueft", fields("SEG-233", "comment").getJSONObject("comment").getJSONArray("comments")
				.getJSONObject(0).getString("body"));
		// An unknown custom field makes the whole update throw BugtrackerAccessException rather
		// than being skipped.
		assertThrows(BugtrackerAccessException.class,
				() -> client.updateIssue("SEG-233", Arrays.asList(new IssueField("customfield_99", "x")), null));
	}

	@Test
	void transitionsWithAssigneeRules() throws Exception {
		HttpClientBugtrackerAccess client = client();
		// closed and fixed; an Arden problem goes to the Arden developer
		assertTrue(client.openIssue("SEG-300", "ARDEN: Regel feuert doppelt"));
		Issue issue = client.getIssue("SEG-300");
		assertEquals(4, issue.getStatus());
		assertEquals(DEV_TWO, issue.getAssignee());
		// Reopening sets the remaining estimate to the class's default search-bug estimate.
		assertEquals(AbstractJiraAccess.DEFAULT_SEARCHBUG_ESTIMATE_SECONDS, issue.getRemainingEstimateSeconds());
		// resolved, assignee no longer active: the backup assignee takes it
		client.openIssue("SEG-301", "Wieder falsch");
		assertEquals(DEV_ONE, client.getIssue("SEG-301").getAssignee());
		// the reporter is no longer active: feedback is asked from the backup tester
		assertTrue(client.requestFeedback("SEG-302", "Bitte pruefen"));
		issue = client.getIssue("SEG-302");
		assertEquals(10023, issue.getStatus());
		assertEquals(BACKUP_TESTER, issue.getAssignee());
		// a bug in feedback is not touched
		assertFalse(client.resolveIssue("SEG-302", "Behoben"));
		// From status 3, resolveIssue moves the issue to status 10005 and reports true.
		assertTrue(client.resolveIssue("SEG-233", "Behoben"));
		assertEquals(10005, client.getIssue("SEG-233").getStatus());
		// closeClose both sets status 6 and stores resolution "1".
		assertTrue(client.closeClose("SEG-7154", "Erledigt"));
		issue = client.getIssue("SEG-7154");
		assertEquals(6, issue.getStatus());
		assertEquals("1", issue.getResolution());
	}

	@Test
	void closeResolvedIssue() throws Exception {
		// Each client() call builds and logs in a new client; here closeClose starts from the
		// resolved issue SEG-301.
		assertTrue(client().closeClose("SEG-301", "Erledigt"));
		assertEquals(6, client().getIssue("SEG-301").getStatus());
	}

	/** adds a comment from a JVM whose default charset is not UTF-8 */
	static class CommentMain {
		/**
		 * Runs in a child JVM, where client() finds the server through the -Djira.uri option given
		 * by the test.
		 */
		public static void main(String[] args) throws Exception {
			client().updateIssue("SEG-233", new ArrayList<>(), "Caf\u00e9: \u00c4nderung gepr\u00fcft");
		}
	}

	@Test
	void commentKeepsAccentsUnderOtherDefaultCharset() throws Exception {
		// ISO-8859-1 as the child's default charset: the accents only survive if the client
		// encodes the comment independently of that default.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dfile.encoding=ISO-8859-1", "-Djira.uri=" + uri, "-cp", System.getProperty("java.class.path"),
				CommentMain.class.getName()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
						.start();
		// The timed waitFor returns false if the child still runs, so a hang fails the test
		// instead of blocking it.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		assertEquals("Caf\u00e9: \u00c4nderung geprueft", fields("SEG-233", "comment").getJSONObject("comment")
				.getJSONArray("comments").getJSONObject(0).getString("body"));
	}

	@Test
	void urlToJiraTicket() {
		// The ticket URL is the base URI plus /browse/ and the key; a key with a space gives null
		// rather than an exception.
		assertEquals(uri + "/browse/SEG-233", HttpClientBugtrackerAccess.getUrlToJiraTicket("SEG-233", uri).toString());
		assertNull(HttpClientBugtrackerAccess.getUrlToJiraTicket("SEG 233", uri));
	}

	@Test
	void timeTracking() throws Exception {
		HttpClientBugtrackerAccess client = client();
		// 36000 seconds is 10 hours, which the server reports as "1d 2h", that is with 8-hour
		// days; with -1 as the last value no timeSpent is stored.
		client.setTimetracking("SEG-7154", 36000, 9000, -1);
		assertEquals(9000, client.getIssue("SEG-7154").getRemainingEstimateSeconds());
		JSONObject tracking = fields("SEG-7154", "timetracking").getJSONObject("timetracking");
		assertEquals("1d 2h", tracking.getString("originalEstimate"));
		assertFalse(tracking.has("timeSpent"));
	}

	@Test
	void assignableUsers() {
		HttpClientBugtrackerAccess client = client();
		List<String> names = new ArrayList<>();
		// The expected names are in alphabetical order of display name.
		client.getAssignableUsers("SEG").forEach(u -> names.add(u.getDisplayName()));
		assertEquals(Arrays.asList("Backup Tester", "Dev Five", "Dev Four", "Dev One", "Dev Six", "Dev Three",
				"Dev Two", "QA One"), names);
		// The creation options carry the same 8 assignable users as the list above, plus
		// name-to-id maps for priority and classification.
		SearchBugCreationOptions options = client.getSearchBugCreationOptions();
		assertEquals("10000", options.getProjectID());
		assertEquals("10001", options.getPrio2Id().get("High"));
		assertEquals("10300", options.getClassification2Id().get("Defect"));
		assertEquals(8, options.getAssignableUsers().size());
	}

	@Test
	void readOnlyClientWritesNothing() throws Exception {
		HttpClientBugtrackerAccess client = client();
		// In read-only mode the write methods still report success, but the assertions below show
		// that the server state stays unchanged.
		client.setReadOnly(true);
		assertTrue(client.resolveIssue("SEG-233", "Behoben"));
		assertTrue(client.openIssue("SEG-300", "ARDEN"));
		client.updateJiraFields("SEG-233", "Test", "Annahme B", 80f, 17, null);
		assertEquals(3, client.getIssue("SEG-233").getStatus());
		assertEquals(6, client.getIssue("SEG-300").getStatus());
		assertNull(client.getIssue("SEG-233").getCustomFieldValue("customfield_10234"));
	}

	@Test
	void mainSmokeTest() throws Exception {
		// runMain feeds the password on standard input; the exit code is 0 after a successful run
		// and 1 after a refused login.
		assertEquals(0, runMain(PASSWORD));
		// a refused login ends the program
		assertEquals(1, runMain("wrong"));
	}

	private int runMain(String password) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Djira.uri=" + uri, "-cp", System.getProperty("java.class.path"),
				HttpClientBugtrackerAccess.class.getName()).redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Closing the stream after the password line ends the child's input, so it cannot wait for
		// more.
		try (OutputStream in = p.getOutputStream()) {
			in.write((password + "\n").getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}
}
