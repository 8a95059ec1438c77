/*
 * Maps each listed JiraField constant to a Jira custom field key of the form customfield_ followed
 * by a number, using one switch with a literal per case. Constants without a case get an empty
 * string rather than null, so a caller that uses the result as a JSON field name must check for
 * empty first. Passing null throws NullPointerException at the switch.
 */
package com.id.shared.jira.prod;

import com.id.shared.jira.config.JiraField;
import com.id.shared.jira.config.JiraFieldConfig;

public class JiraFieldConfigProdImpl implements JiraFieldConfig
{
	@Override
	public String getFieldMapping(final JiraField jiraField)
	{
		switch (jiraField)
		{
			// The numbers do not follow case order, and no two cases share a key, so each field
			// maps to its own custom field.
			case CONTEXT:
			{
				return "customfield_10221";
			}
			case COUNTRY:
			{
				return "customfield_10108";
			}
			case TARGET_SEARCH_TERM:
			{
				return "customfield_10220";
			}
			case DOCUMENT_TEXT:
			{
				return "customfield_10216";
			}
			case DOCUMENT_NAME:
			{
				return "customfield_10215";
			}
			case TEXTSPAN:
			{
				return "customfield_10217";
			}
			case TEXTSPAN_CONTEXT:
			{
				return "customfield_10219";
			}
			case VERSION_SERVER:
			{
				return "customfield_10227";
			}
			case VERSION_DB:
			{
				return "customfield_10228";
			}
			case RESULT_DEBUG_INFO:
			{
				return "customfield_10224";
			}
			case RESULT_EVALUATION:
			{
				return "customfield_10223";
			}
			case RESULT_FINDCODING:
			{
				return "customfield_10225";
			}
			case RESULT_SEARCH:
			{
				return "customfield_10226";
			}
			case PROJECT_ID:
			{
				return "customfield_10211";
			}
			case CASE_ID:
			{
				return "customfield_10212";
			}
			case ADMISSION_DATE:
			{
				return "customfield_10213";
			}
			case DISCHARGE_DATE:
			{
				return "customfield_10214";
			}
			case PATIENT_SEX:
			{
				return "customfield_10067";
			}
			case AGE_DAYS:
			{
				return "customfield_10195";
			}
			case AGE_YEARS:
			{
				return "customfield_10186";
			}
			case SPECIFICATION_OF_RESOLUTION_FIELD_ID:
			{
				return "customfield_10222";
			}
			case DEGREE_OF_COMPLETION:
			{
				return "customfield_10229";
			}
			case TEST_RESULT_DESCRIPTION_FIELD_ID:
			{
				return "customfield_10235";
			}
			case TEST_RUN_BUILD:
			{
				return "customfield_10230";
			}
			case TEST_RUN_DATE:
			{
				return "customfield_10231";
			}
			case TARGET_IDENTS:
			{
				return "customfield_10187";
			}
			case TARGET_CODES:
			{
				return "customfield_10183";
			}
			case EXCLUSION_CODES:
			{
				return "customfield_10184";
			}
			case EXCLUSION_IDENTS:
			{
				return "customfield_10210";
			}
			case TARGET_INTERVAL:
			{
				return "customfield_10188";
			}
			case EXCLUSION_INTERVAL:
			{
				return "customfield_10185";
			}
			case SEARCH_TEXT:
			{
				return "customfield_10182";
			}
			case CLASSIFICATION:
			{
				return "customfield_10181";
			}
			case CLIENT_ID:
			{
				return "customfield_10045";
			}
			case TESTER:
			{
				return "customfield_10051";
			}
			case TESTER2:
			{
				return "customfield_10052";
			}
			case ASSUMPTION:
			{
				return "customfield_10234";
			}
			default:
				// The empty string is the not-mapped result and never matches the customfield_
				// form of the mapped keys.
				return "";
		}
	}
}
