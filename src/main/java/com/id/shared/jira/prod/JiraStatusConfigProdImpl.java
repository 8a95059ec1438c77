/*
 * Maps two status enums to integer ids through overloaded getStatus methods, one for JiraStatus
 * and one for NonSegJiraStatus. In both, an unlisted constant returns 0.
 */
package com.id.shared.jira.prod;

import com.id.shared.jira.config.JiraStatus;
import com.id.shared.jira.config.JiraStatusConfig;
import com.id.shared.jira.config.NonSegJiraStatus;

public class JiraStatusConfigProdImpl implements JiraStatusConfig
{
	@Override
	public int getStatus(final JiraStatus status)
	{

		switch (status)
		{
			case OPEN:
			{
				return 1;
			}
			case IN_PROGRESS:
			{
				return 3;
			}
			case REOPENED:
			{
				return 4;
			}
			case RESOLVED:
			{
				return 5;
			}
			case CLOSED:
			{
				return 6;
			}
			case FEEDBACK:
			{
				return 10023;
			}
			case FUNCTIONAL_ACCEPTANCE:
			{
				return 10005;
			}
			case NONE:
			{
				// NONE gets -1, which keeps it apart from the 0 that the default returns for
				// unlisted constants.
				return -1;
			}
			default:
				return 0;
		}
	}

	@Override
	public int getStatus(final NonSegJiraStatus status)
	{
		switch (status)
		{
			case INVALID:
			{
				return 10071;
			}
			case READY:
			{
				return 10003;
			}
			case DONE:
			{
				return 10013;
			}
			default:
				return 0;
		}
	}
}
