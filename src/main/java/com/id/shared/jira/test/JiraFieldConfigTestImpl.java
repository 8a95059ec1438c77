/*
 * Translates each logical field enum constant into the custom field key string used by the issue
 * tracker, using a single switch in getFieldMapping. Each listed case returns a distinct
 * "customfield_" key, and the trailing comment on each line gives that field's label on the
 * tracker side. A constant with no case gets an empty string rather than an exception, so code
 * that builds requests from these keys has to handle that result.
 */
package com.id.shared.jira.test;

import com.id.shared.jira.config.JiraField;
import com.id.shared.jira.config.JiraFieldConfig;

public class JiraFieldConfigTestImpl implements JiraFieldConfig {
    public JiraFieldConfigTestImpl() {
    }

    @Override
    public String getFieldMapping(JiraField field) {
        // Each case returns at once, so order doesn't matter; a null argument makes the enum
        // switch throw NullPointerException.
        switch (field) {
            case CONTEXT:
                return "customfield_10238"; //(Context)
            case COUNTRY:
                return "customfield_10173"; //(Country)
            case TARGET_SEARCH_TERM:
                return "customfield_10239"; //(Target search)
            case DOCUMENT_TEXT:
                return "customfield_10233"; //(Document text)
            case DOCUMENT_NAME:
                return "customfield_10231"; //(Document name)
            case TEXTSPAN:
                return "customfield_10235"; //(Textspan)
            case TEXTSPAN_CONTEXT:
                return "customfield_10237"; //(Textspan context)
            case VERSION_SERVER:
                return "customfield_10225"; //(Version server)
            case VERSION_DB:
                return "customfield_10227"; //(Version database)
            case RESULT_DEBUG_INFO:
                return "customfield_10229"; //(Result debug info)
            case RESULT_EVALUATION:
                return "customfield_10240"; //(Result evaluation)
            case RESULT_FINDCODING:
                return "customfield_10242"; //(Result findcoding)
            case RESULT_SEARCH:
                return "customfield_10221"; //(Result search)
            case PROJECT_ID:
                return "customfield_10228"; //(Project ID)
            case CASE_ID:
                return "customfield_10232"; //(Case ID)
            case ADMISSION_DATE:
                return "customfield_10234"; //(Admission date)
            case DISCHARGE_DATE:
                return "customfield_10236"; //(Discharge date)
            case PATIENT_SEX:
                return "customfield_10106"; //(Gender)
            case AGE_DAYS:
                return "customfield_10224"; //(Age days)
            case AGE_YEARS:
                return "customfield_10226"; //(Age years)
            case SPECIFICATION_OF_RESOLUTION_FIELD_ID:
                return "customfield_10218"; // (SERA expected result)
            case DEGREE_OF_COMPLETION:
                return "customfield_10219"; //(SERA actual result) DOC
            case TEST_RESULT_DESCRIPTION_FIELD_ID:
                return "customfield_10287"; //(Test result description)
            case TEST_RUN_BUILD:
                return "customfield_10223"; //(Test run build)
            case TEST_RUN_DATE:
                return "customfield_10220"; //(Test run date)
            // By the labels, the target pair puts idents first and codes second, while the
            // exclusion pair below puts codes first and idents second; keep this pairing in mind
            // when editing either pair.
            case TARGET_IDENTS:
                return "customfield_10210"; //(Target 1)
            case TARGET_CODES:
                return "customfield_10216"; //(Target 2)
            case EXCLUSION_CODES:
                return "customfield_10230"; //(Exclusion 1)
            case EXCLUSION_IDENTS:
                return "customfield_10278"; //(Exclusion 2)
            case TARGET_INTERVAL:
                return "customfield_10208"; //(Target interval)
            case EXCLUSION_INTERVAL:
                return "customfield_10245"; //(Exclusion interval)
            case SEARCH_TEXT:
                return "customfield_10215"; //(Search text)
            case CLASSIFICATION:
                return "customfield_10217"; //(Classification)
            case CLIENT_ID:
                return "customfield_10140"; //(Client ID)
            case TESTER:
                return "customfield_10112"; //(Tester)
            case TESTER2:
                return "customfield_10113"; //(Tester 2)
            case ASSUMPTION:
                return "customfield_10279"; //(Assumption)
        }
        // The empty string differs from every mapped key, so a caller can detect a missing mapping
        // with isEmpty().
        return "";
    }
}
