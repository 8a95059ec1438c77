package com.id.shared.jira.config;

/**
 * Project-specific classification JIRA issues (custom fields). This
 * enum has to be customized corresponding to the chosen custom field labels!
 *
 */
public enum JiraClassification {
    /**
     * JiraClassificationConfig maps each constant to a number, and JiraConfiguration picks that
     * config per environment.
     */
    ATC_AC,
    ATC_DE,
    ATC_HI,
    ATC_NL,
    CHOP, CHOP_FR, CHOP_IT,
    DSM_IV_2013,
    ICA, ICA_FR, ICD09_CM_VOL1, ICD9_CM_VOL3,
    ICD10_BMG, ICD10_BMG_AUVA, ICD10_CH, ICD10_CH_FR, ICD10_CH_IT, ICD10_FR_FR,
    ICD10_GM, ICD10_GM_EN, ICD10_GM_BG, ICD10_GM_BGHM, ICD03_MORPH,
    ICPM_20, MELK, NAMNER, OPS, OPS_EN, KAL_ST
}
