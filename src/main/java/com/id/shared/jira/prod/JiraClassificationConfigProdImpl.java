/*
 * Translates each listed JiraClassification constant into a fixed integer id through a single
 * switch. Constants without a case fall to the default and yield 0, so 0 means no mapping. A null
 * argument throws NullPointerException when the switch evaluates it.
 */
package com.id.shared.jira.prod;

import com.id.shared.jira.config.JiraClassification;
import com.id.shared.jira.config.JiraClassificationConfig;

public class JiraClassificationConfigProdImpl implements JiraClassificationConfig
{
	@Override
	public int getClassification(final JiraClassification classification)
	{
		switch (classification)
		{
			case ATC_AC:
			{
				return 10523;
			}
			case ATC_DE:
			{
				return 10524;
			}
			case ATC_HI:
			{
				return 10525;
			}
			case ATC_NL:
			{
				return 10526;
			}
			case CHOP:
			{
				return 10527;
			}
			case CHOP_FR:
			{
				return 10528;
			}
			case CHOP_IT:
			{
				return 10529;
			}
			// The ids rise from 10523 in case order but skip 10530 here and 10532 before ICA, so
			// they cannot be computed from position.
			case DSM_IV_2013:
			{
				return 10531;
			}
			case ICA:
			{
				return 10533;
			}
			case ICA_FR:
			{
				return 10534;
			}
			case ICD09_CM_VOL1:
			{
				return 10535;
			}
			case ICD9_CM_VOL3:
			{
				return 10536;
			}
			case ICD10_BMG:
			{
				return 10537;
			}
			case ICD10_BMG_AUVA:
			{
				return 10538;
			}
			case ICD10_CH:
			{
				return 10539;
			}
			case ICD10_CH_FR:
			{
				return 10540;
			}
			case ICD10_CH_IT:
			{
				return 10541;
			}
			case ICD10_FR_FR:
			{
				return 10542;
			}
			case ICD10_GM:
			{
				return 10543;
			}
			case ICD10_GM_EN:
			{
				return 10544;
			}
			case ICD10_GM_BG:
			{
				return 10545;
			}
			case ICD10_GM_BGHM:
			{
				return 10546;
			}
			case ICD03_MORPH:
			{
				return 10547;
			}
			case ICPM_20:
			{
				return 10548;
			}
			case MELK:
			{
				return 10549;
			}
			case NAMNER:
			{
				return 10550;
			}
			case OPS:
			{
				return 10551;
			}
			case OPS_EN:
			{
				return 10552;
			}
			case KAL_ST:
			{
				return 10553;
			}
			default:
			{
				return 0;
			}
		}
	}
}
