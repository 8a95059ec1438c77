/*
 * Maps JiraPriority constants to fixed integer ids, and unlisted constants return 0. The ids do
 * not follow the case order of severity: BLOCKER is 10000, HIGH 10001 and CRITICAL 10002.
 */
package com.id.shared.jira.prod;

import com.id.shared.jira.config.JiraPrioConfig;
import com.id.shared.jira.config.JiraPriority;

public class JiraPrioConfigProdImpl implements JiraPrioConfig
{
	@Override
	public int getPrio(final JiraPriority priority)
	{
		switch (priority)
		{
			case BLOCKER:
			{
				return 10000;
			}
			case CRITICAL:
			{
				return 10002;
			}
			case HIGH:
			{
				return 10001;
			}
			case LOW:
			{
				return 10003;
			}
			case LOWER_THAN_LOWEST:
			{
				return 10005;
			}
			default:
				return 0;
		}
	}
}
