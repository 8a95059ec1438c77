/*
 * Enumerates the Jira fields the program reads or writes, each tagged with a JiraFieldType so
 * callers can branch on the field's kind through the is… predicates instead of comparing types
 * themselves. Only the nine BASIC constants are standard Jira fields with fixed JSON keys.
 */
package com.id.shared.jira.config;

import static com.id.shared.jira.config.JiraFieldType.BASIC;
import static com.id.shared.jira.config.JiraFieldType.IEE;
import static com.id.shared.jira.config.JiraFieldType.OPTION;
import static com.id.shared.jira.config.JiraFieldType.SEG;

/**
 * Jira Felder (sowohl standard Jira (basic) als auch custom fields (IEE/SEG))
 */
public enum JiraField {
	// Custom IEE Felder
	CONTEXT(IEE), COUNTRY(IEE), TARGET_SEARCH_TERM(IEE),

	DOCUMENT_TEXT(IEE), DOCUMENT_NAME(IEE), TEXTSPAN(IEE), TEXTSPAN_CONTEXT(
			IEE),

	VERSION_SERVER(IEE), VERSION_DB(IEE),

	RESULT_DEBUG_INFO(IEE), RESULT_EVALUATION(IEE), RESULT_FINDCODING(
			IEE), RESULT_SEARCH(IEE),

	PROJECT_ID(IEE), CASE_ID(IEE), ADMISSION_DATE(IEE), DISCHARGE_DATE(
			IEE), PATIENT_SEX(
					IEE), AGE_DAYS(IEE), AGE_YEARS(IEE), SPECIFICATION_OF_RESOLUTION_FIELD_ID(
							IEE),

	DEGREE_OF_COMPLETION(IEE),

	TEST_RESULT_DESCRIPTION_FIELD_ID(IEE),

	TEST_RUN_BUILD(IEE), TEST_RUN_DATE(IEE),

	TARGET_IDENTS(IEE), TARGET_CODES(IEE), EXCLUSION_CODES(
			IEE), EXCLUSION_IDENTS(
					IEE), TARGET_INTERVAL(IEE), EXCLUSION_INTERVAL(IEE),

	SEARCH_TEXT(IEE), CLASSIFICATION(IEE),

	CLIENT_ID(IEE),

	TESTER(IEE), TESTER2(IEE),

	// Custom list (multi choice selector) Felder
	ASSUMPTION(IEE), PATIENT_SEX_OPTION_ID(
			OPTION), COUNTRY_OPTION_ID(OPTION),

	// Nicht Custom Felder (basic fields)
	ORIGINAL_ESTIMATE(BASIC), ORIGINAL_ESTIMATE_SECONDS(
			BASIC), REMAINING_ESTIMATE(BASIC), REMAINING_ESTIMATE_SECONDS(
					BASIC), TIME_SPENT(BASIC),

	TIME_SPENT_SECONDS(BASIC), NAME_ISSUE(BASIC), ASSIGNEE(BASIC), NAME_ACTION(
			BASIC);

	/**
	 * Set once per constant by the constructor. The predicates compare it with equals, which for
	 * enum constants is the same as identity.
	 */
	private final JiraFieldType fieldType;

	JiraField(JiraFieldType fieldType) {
		this.fieldType = fieldType;
	}

	public boolean isBasic() {
		return fieldType.equals(BASIC);
	}

	/**
	 * True only for PATIENT_SEX_OPTION_ID and COUNTRY_OPTION_ID, since ASSUMPTION is declared with
	 * IEE.
	 */
	public boolean isOption() {
		return fieldType.equals(OPTION);
	}

	public boolean isIEE() {
		return fieldType.equals(IEE);
	}

	/**
	 * No constant is declared with SEG, so this returns false for every current constant.
	 */
	public boolean isSEG() {
		return fieldType.equals(SEG);
	}

}
