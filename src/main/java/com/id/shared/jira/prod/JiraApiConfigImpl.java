/*
 * Builds the URL strings for Jira REST calls and browser links, all rooted at the environment URI
 * that a JiraProjectConfig supplies when the object is built. Most methods append "/rest/api/2", a
 * resource path and any query parameters with a StringBuilder; getIssuesJQLEndpoint and getBrowse
 * work straight off the base URI instead. That base is the only state held, so the methods can be
 * called in any order.
 */
package com.id.shared.jira.prod;

import com.id.shared.jira.config.JiraApiConfig;
import com.id.shared.jira.config.JiraProjectConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraApiConfigImpl implements JiraApiConfig
{
	private final static Logger LOGGER = LoggerFactory.getLogger(JiraApiConfig.class);
	private final static String REST_API_2 = "rest/api/2";
	private final static String REST_API_ISSUE_PREFIX = "issue";
	private final static String REST_API_PROJECT_PREFIX = "project";

	/**
	 * Charset passed to URLEncoder; ISO-8859-1 is one of the charsets every Java platform must
	 * support, so the encoding calls using it do not fail in practice.
	 */
	private final static String DEFAULT_ENCODING = "ISO-8859-1";
	/**
	 * Read once in the constructor and never refreshed. Each method adds its own "/" after it, so
	 * a base that ends in a slash would give a double slash.
	 */
	private final String envUri;

	public JiraApiConfigImpl(final JiraProjectConfig config)
	{
		this.envUri = config.getEnvUri();
	}

	@Override
	public String getAssignableUserEndpoint(final String projectKey)
	{
		// The page size is fixed at 1000, and projectKey is appended without encoding.
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/user/assignable/search?project=")
				.append(projectKey)
				.append("&maxResults=")
				.append(1000)
				.toString();
	}

	@Override
	public String getTransitions(final String issueId)
	{
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/")
				.append(REST_API_ISSUE_PREFIX)
				.append("/")
				.append(issueId)
				.append("/transitions")
				.toString();
	}

	@Override
	public String getSearchBugsEndpoint()
	{
		// Project key SEG and issue type Bug are fixed here rather than read from the config;
		// expand pulls in the field definitions of each issue type.
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/")
				.append(REST_API_ISSUE_PREFIX)
				.append("/createmeta?projectKeys=SEG&issuetypeNames=Bug&expand=projects.issuetypes.fields")
				.toString();
	}

	@Override
	public String getIssueWithoutCommentsByIssueID(final String issueId)
	{
		try
		{
			// Adds fields=-comment so the issue comes back without its comments. Encoding
			// "-comment" leaves it unchanged, so base B and issue 42 give
			// B/rest/api/2/issue/42?fields=-comment.
			return new StringBuilder()
					.append(this.envUri)
					.append("/")
					.append(REST_API_2)
					.append("/")
					.append(REST_API_ISSUE_PREFIX)
					.append("/")
					.append(issueId)
					.append("?fields=")
					.append(URLEncoder.encode("-comment", DEFAULT_ENCODING))
					.toString();
		}
		catch (final UnsupportedEncodingException e)
		{
			LOGGER.error("cannot encode provided field key.", e);
			// Callers get null instead of an exception when encoding fails.
			return null;
		}
	}

	@Override
	public String getIssueEndpoint(final String issueId)
	{
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/")
				.append(REST_API_ISSUE_PREFIX)
				.append("/")
				.append(issueId)
				.toString();
	}

	@Override
	public String setIssueEndpoint()
	{
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/")
				.append(REST_API_ISSUE_PREFIX)
				.toString();
	}

	@Override
	public String getIssuesJQLEndpoint(final String jql) throws UnsupportedEncodingException
	{
		// Unlike getIssuesEndpoint, this points at the issue navigator page outside rest/api/2,
		// encodes the JQL itself, and passes an encoding failure on to the caller.
		return this.envUri + "/issues/?jql=" + URLEncoder.encode(jql, DEFAULT_ENCODING);
	}

	@Override
	public String getIssuesEndpoint(final String jql, final int maxResults, final String fields)
	{
		// jql and fields are appended as given, so they must already be URL-encoded; jql "a", 50
		// and "key" give search?jql=a&maxResults=50&fields=key.
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/search?jql=")
				.append(jql)
				.append("&maxResults=")
				.append(maxResults).append("&fields=")
				.append(fields)
				.toString();
	}

	@Override
	public String getIssueEditMeta(final String issueId)
	{
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/")
				.append(REST_API_ISSUE_PREFIX)
				.append("/")
				.append(issueId)
				.append("/editmeta")
				.toString();
	}

	@Override
	public String getCustomFieldOption(final int optionId)
	{
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/customFieldOption/")
				.append(optionId)
				.toString();
	}

	@Override
	public String getStatus()
	{
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/status")
				.toString();
	}

	@Override
	public String getFields()
	{
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/field")
				.toString();
	}

	@Override
	public String getOption(final String optionId)
	{
		// Builds the same path as getCustomFieldOption but takes the option id as a string.
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/customFieldOption/")
				.append(optionId)
				.toString();
	}

	@Override
	public String getIssueTypes()
	{
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/issuetype")
				.toString();
	}

	@Override
	public String getPriorities()
	{
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/priority")
				.toString();
	}

	@Override
	public String getBrowse()
	{
		// Returned without a trailing slash, so anything appended needs its own leading slash.
		return this.envUri + "/browse";
	}

	@Override
	public String getComponents(final String projectKey)
	{
		return new StringBuilder()
				.append(this.envUri)
				.append("/")
				.append(REST_API_2)
				.append("/")
				.append(REST_API_PROJECT_PREFIX)
				.append("/")
				.append(projectKey)
				.append("/components")
				.toString();
	}
}
