/*
 * Builds bug-tracker clients from a configuration chosen by the system property jira.environment,
 * and reads a password from standard input. getConfig resolves the environment through
 * getSelectedEnv on every call, so a property change affects every later call. getJiraClient and
 * askForPwd both go through getConfig.
 */
package com.id.shared.jira;

import com.id.shared.LogUtils;
import com.id.shared.jira.config.JiraAccountManager;
import com.id.shared.jira.config.JiraAccountType;
import com.id.shared.jira.config.JiraConfiguration;
import com.id.shared.jira.config.JiraEnvironment;

import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.codehaus.jettison.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BugtrackerClientFactory {
	private static final Logger LOGGER = LoggerFactory.getLogger(BugtrackerClientFactory.class);

	private BugtrackerClientFactory() {
		// prevent instantiation
	}

	public static String askForPwd() {
		String mailAddress = JiraAccountManager.getUser(JiraAccountType.SERVICE_ACCOUNT_TEST).getMailAddress();
		LOGGER.info("jira password for {} : ", mailAddress);
		try {
			String encoding = getConfig().getApiParams().getDefaultEncoding();
			// Reads only the first line of input. Empty input makes nextLine()
			// throw NoSuchElementException, which is not caught here.
			LineIterator input = IOUtils.lineIterator(System.in, encoding);
			// The line passes through JsonUtil.toJsonEncoding, so lowercase umlauts and sharp s
			// are transliterated; e.g. input "Grüße" returns "Gruesse".
			return JsonUtil.toJsonEncoding(input.nextLine());
		} catch (IOException e) {
			LOGGER.error("cannot read system in askForPwd", e);
			// On a read failure callers get an empty string, not null.
			return "";
		}
	}

	public static BugtrackerAccess getJiraClient(String user, String password) {
		LogUtils.configureLogging();
		JiraConfiguration config = getConfig();
		try {
			return new HttpClientBugtrackerAccess(config, user, password);
		} catch (JSONException e) {
			LOGGER.error("Could not create BugtrackerAccess: " + e.getMessage());
			// Returns null when the client constructor throws JSONException, so callers must check
			// the result before use.
			return null;
		}
	}

	public static JiraConfiguration getConfig() {
		JiraEnvironment environment = getSelectedEnv();
		return new JiraConfiguration(environment);
	}

	public static JiraEnvironment getSelectedEnv() {
		JiraEnvironment environment;
		String jiraEnv = System.getProperty("jira.environment");
		// Null, "PROD" and any unrecognised value all select PRODUCTION; only the exact,
		// case-sensitive "TEST" selects TEST, so "test" still yields PRODUCTION.
		if (jiraEnv == null) {
			environment = JiraEnvironment.PRODUCTION;
		} else if (jiraEnv.equals("PROD")) {
			environment = JiraEnvironment.PRODUCTION;
		} else if (jiraEnv.equals("TEST")) {
			environment = JiraEnvironment.TEST;
		} else {
			environment = JiraEnvironment.PRODUCTION;
		}
		return environment;
	}
}
