/*
 * Maps each classification enum constant to a fixed integer ID for the issue tracker's
 * configuration, using a single switch in getClassification. The IDs run from 10485 for ATC_AC up
 * to 10513 for KAL_ST and rise by one in the order the cases are listed, so each mapped constant
 * gets a distinct number.
 */
package com.id.shared.jira.test;

import com.id.shared.jira.config.JiraClassification;
import com.id.shared.jira.config.JiraClassificationConfig;

public class JiraClassificationConfigTestImpl implements JiraClassificationConfig {
    public JiraClassificationConfigTestImpl() {
    }

    @Override
    public int getClassification(JiraClassification cl) {
        // Every case returns directly, so no case falls through to the next one; a null argument
        // makes the enum switch throw NullPointerException.
        switch (cl) {
            case ATC_AC:
                return 10485;
            case ATC_DE:
                return 10486;
            case ATC_HI:
                return 10487;
            case ATC_NL:
                return 10488;
            case CHOP:
                return 10489;
            case CHOP_FR:
                return 10490;
            case CHOP_IT:
                return 10491;
            case DSM_IV_2013:
                return 10492;
            case ICA:
                return 10493;
            case ICA_FR:
                return 10494;
            case ICD09_CM_VOL1:
                return 10495;
            case ICD9_CM_VOL3:
                return 10496;
            case ICD10_BMG:
                return 10497;
            case ICD10_BMG_AUVA:
                return 10498;
            case ICD10_CH:
                return 10499;
            case ICD10_CH_FR:
                return 10500;
            case ICD10_CH_IT:
                return 10501;
            case ICD10_FR_FR:
                return 10502;
            case ICD10_GM:
                return 10503;
            case ICD10_GM_EN:
                return 10504;
            case ICD10_GM_BG:
                return 10505;
            case ICD10_GM_BGHM:
                return 10506;
            case ICD03_MORPH:
                return 10507;
            case ICPM_20:
                return 10508;
            case MELK:
                return 10509;
            case NAMNER:
                return 10510;
            case OPS:
                return 10511;
            case OPS_EN:
                return 10512;
            case KAL_ST:
                return 10513;
        }
        // Reached only by a constant that has no case above; 0 matches none of the mapped IDs, so
        // callers can tell a missing mapping apart from a real one.
        return 0;
    }
}
