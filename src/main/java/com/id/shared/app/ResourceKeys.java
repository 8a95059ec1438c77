/*
 * Holds the key strings that code passes to the resource lookups, so each translatable text is
 * named once rather than repeated as a literal. Each value is looked up as it stands in the bundle
 * files of a locale, for instance through ResourceManager.getString, which searches the caller's
 * package bundle first and then the global bundle.
 */
package com.id.shared.app;

/**
 * Every field is a compile-time constant String, so the compiler copies its value into each class
 * that uses it; a changed value takes effect there only after those classes are recompiled.
 */
public final class ResourceKeys {

    /**
     * Private and empty, so no instance can be made; the class serves only as a namespace for the
     * constants.
     */
    private ResourceKeys() {

    }

    // language resources
    public static final String KEY_LANGUAGE = "rs_LANGUAGE";
    /**
     * Only the value has to match the files: a key absent from both the package bundle and the
     * global bundle of a locale makes ResourceManager.getString log a warning and return an empty
     * string.
     */
    public static final String KEY_REGION = "rs_REGION";

    /**
     * Like every value here, these start with rs_, so a search of the resource files should use
     * the value, prefix included, not the constant name.
     */
    public static final String KEY_CANCEL = "rs_CANCEL";
    public static final String KEY_OK = "rs_OK";

    // universal dto properties
    public static final String KEY_GENDER_MALE = "rs_GENDER_MALE";
    /**
     * The five gender keys are separate entries, so a locale's files need all five for every
     * gender text to resolve.
     */
    public static final String KEY_GENDER_FEMALE = "rs_GENDER_FEMALE";
    public static final String KEY_GENDER_DIVERSE = "rs_GENDER_DIVERSE";
    public static final String KEY_GENDER_UNKNOWN = "rs_GENDER_UNKNOWN";
    public static final String KEY_GENDER_UNDEFINED = "rs_GENDER_UNDEFINED";

    // general
    public static final String KEY_SECOND_L = "rs_SECOND_L";
    /**
     * Many time units come as a set of singular _L, plural _L and plural _S; the suffix is part of
     * the key, so KEY_SECONDS_L and KEY_SECONDS_S look up two separate entries.
     */
    public static final String KEY_SECONDS_L = "rs_SECONDS_L";
    public static final String KEY_SECONDS_S = "rs_SECONDS_S";
    public static final String KEY_MINUTE_L = "rs_MINUTE_L";
    public static final String KEY_MINUTES_L = "rs_MINUTES_L";
    public static final String KEY_MINUTES_S = "rs_MINUTES_S";
    public static final String KEY_HOUR_L = "rs_HOUR_L";
    public static final String KEY_HOURS_L = "rs_HOURS_L";
    public static final String KEY_HOURS_S = "rs_HOURS_S";
    public static final String KEY_DAY_L = "rs_DAY_L";
    public static final String KEY_DAYS_L = "rs_DAYS_L";
    public static final String KEY_DAYS_S = "rs_DAYS_S";
    public static final String KEY_WEEK_L = "rs_WEEK_L";
    public static final String KEY_WEEKS_L = "rs_WEEKS_L";
    public static final String KEY_WEEKS_S = "rs_WEEKS_S";
    public static final String KEY_MONTH_L = "rs_MONTH_L";
    /**
     * Month and year also have a singular key with suffix _S, which second, minute, hour, day and
     * week do not.
     */
    public static final String KEY_MONTH_S = "rs_MONTH_S";
    public static final String KEY_MONTHS_L = "rs_MONTHS_L";
    public static final String KEY_MONTHS_S = "rs_MONTHS_S";
    public static final String KEY_YEAR_L = "rs_YEAR_L";
    public static final String KEY_YEAR_S = "rs_YEAR_S";
    public static final String KEY_YEARS_L = "rs_YEARS_L";
    public static final String KEY_YEARS_S = "rs_YEARS_S";
    /**
     * Weekday keys run from Monday to Sunday, each with an _L and an _S form, fourteen keys in
     * all.
     */
    public static final String KEY_MONDAY_L = "rs_MONDAY_L";
    public static final String KEY_MONDAY_S = "rs_MONDAY_S";
    public static final String KEY_TUESDAY_L = "rs_TUESDAY_L";
    public static final String KEY_TUESDAY_S = "rs_TUESDAY_S";
    public static final String KEY_WEDNESDAY_L = "rs_WEDNESDAY_L";
    public static final String KEY_WEDNESDAY_S = "rs_WEDNESDAY_S";
    public static final String KEY_THURSDAY_L = "rs_THURSDAY_L";
    public static final String KEY_THURSDAY_S = "rs_THURSDAY_S";
    public static final String KEY_FRIDAY_L = "rs_FRIDAY_L";
    public static final String KEY_FRIDAY_S = "rs_FRIDAY_S";
    public static final String KEY_SATURDAY_L = "rs_SATURDAY_L";
    public static final String KEY_SATURDAY_S = "rs_SATURDAY_S";
    public static final String KEY_SUNDAY_L = "rs_SUNDAY_L";
    public static final String KEY_SUNDAY_S = "rs_SUNDAY_S";
    public static final String KEY_PAUSE_L = "rs_PAUSE_L";
    public static final String KEY_KG_L = "rs_KG_L";
    public static final String KEY_KG_S = "rs_KG_S";
    public static final String KEY_G_L = "rs_G_L";
    public static final String KEY_G_S = "rs_G_S";

    // prescription and medcalc
    public static final String KEY_PHA_DOSE_GIVE_L = "rs_DOSE_GIVE_L";
    public static final String KEY_PHA_DOSE_AT_L = "rs_DOSE_AT_L";
    public static final String KEY_PHA_DOSE_EVERY_L = "rs_DOSE_EVERY_L";
    public static final String KEY_PHA_DOSE_ON_REQUEST_L = "rs_DOSE_ON_REQUEST_L";
    public static final String KEY_PHA_DOSE_ON_REQUEST_S = "rs_DOSE_ON_REQUEST_S";
    public static final String KEY_PHA_DOSE_INTERVAL_L = "rs_DOSE_INTERVAL_L";
    public static final String KEY_PHA_DOSE_PAUSE_NIGHTLY_L = "rs_DOSE_PAUSE_NIGHTLY_L";
    public static final String KEY_PHA_DOSE_OVER_L = "rs_DOSE_OVER_L";
    public static final String KEY_PHA_DOSE_FROM_L = "rs_DOSE_FROM_L";
    public static final String KEY_PHA_DOSE_UNTIL_L = "rs_DOSE_UNTIL_L";
    public static final String KEY_PHA_DOSE_DURATION_L = "rs_DOSE_DURATION_L";
    public static final String KEY_PHA_DOSE_DISCHARGED_L = "rs_DOSE_DISCHARGED_L";
    public static final String KEY_PHA_DOSE_AFTER_THAT_L = "rs_DOSE_AFTER_THAT_L";
    public static final String KEY_PHA_DOSE_NOT_CALCULATED_L = "rs_DOSE_NOT_CALCULATED_L";
    public static final String KEY_PHA_DOSE_INCALCULABLE_L = "rs_DOSE_INCALCULABLE_L";
    public static final String KEY_PHA_DOSE_EXCEEDED_TOLERANCE_L = "rs_DOSE_EXCEEDED_TOLERANCE_L";
    public static final String KEY_PHA_DOSE_EXCEEDED_MAX_DOSAGE_L = "rs_DOSE_EXCEEDED_MAX_DOSAGE_L";
    public static final String KEY_PHA_DOSE_NOT_CALCULATED_BECAUSE = "rs_DOSE_NOT_CALCULATED_BECAUSE";
    public static final String KEY_PHA_DOSE_DEVIATION_OVER_X = "rs_DOSE_DEVIATION_OVER_X";
    public static final String KEY_PHA_DOSE_DEVIANT_AGENT = "rs_DOSE_DEVIANT_AGENT";
    public static final String KEY_PHA_DOSE_DEVIANT_ROA = "rs_DOSE_DEVIANT_ROA";
    public static final String KEY_PHA_DOSE_DEVIANT_LIBERATION_BEHAVIOUR = "rs_DOSE_DEVIANT_LIBERATION_BEHAVIOUR";
    public static final String KEY_PHA_DOSE_DEVIANT_AGENT_RATIO = "rs_DOSE_DEVIANT_AGENT_RATIO";
    public static final String KEY_PHA_DOSE_MANUAL_DOSING = "rs_DOSE_MANUAL_DOSING";
    public static final String KEY_PHA_DOSE_NO_ADMINISTRATION_DAY = "rs_DOSE_NO_ADMINISTRATION_DAY";
    public static final String KEY_PHA_DOSE_ADMIN_L = "rs_DOSE_ADMIN_L";
    public static final String KEY_PHA_DOSE_MAX_L = "rs_DOSE_MAX_L";

    /**
     * Here each value is the constant name with KEY_ replaced by rs_.
     */
    public static final String KEY_PLAUSI_TXT_AT = "rs_PLAUSI_TXT_AT";
    public static final String KEY_PLAUSI_TXT_IS_A = "rs_PLAUSI_TXT_IS_A";
    public static final String KEY_PLAUSI_TXT_RECOGNIZED_AS = "rs_PLAUSI_TXT_RECOGNIZED_AS";
    public static final String KEY_PLAUSI_TXT_ALLERGY = "rs_PLAUSI_TXT_ALLERGY";
    public static final String KEY_PLAUSI_TXT_CONTRAINDICATED = "rs_PLAUSI_TXT_CONTRAINDICATED";
    public static final String KEY_PLAUSI_TXT_AND = "rs_PLAUSI_TXT_AND";
    public static final String KEY_PLAUSI_TXT_CAUSED = "rs_PLAUSI_TXT_CAUSED";
    public static final String KEY_PLAUSI_TXT_SOURCE = "rs_PLAUSI_TXT_SOURCE";
    public static final String KEY_PLAUSI_TXT_SOURCE_EN = "rs_PLAUSI_TXT_SOURCE_EN";
    public static final String KEY_PLAUSI_TXT_INCLUDES_WITHOUT_LIMITATION = "rs_PLAUSI_TXT_INCLUDES_WITHOUT_LIMITATION";

    /**
     * Placeholders in any of these texts are filled by ResourceManager.getStringWithArgs through
     * String.format, and a text whose placeholders do not fit the given arguments yields an empty
     * string.
     */
    public static final String KEY_ADMINISTRATION_LIMIT_TOO_MANY_CASES = "rs_ADMINISTRATION_LIMIT_TOO_MANY_CASES";
    public static final String KEY_ADMINISTRATION_LIMIT_EXTENSIVE_CALL = "rs_ADMINISTRATION_LIMIT_EXTENSIVE_CALL";
    public static final String KEY_ADMINISTRATION_LIMIT_ADJUST_FROM_ONE_YEAR = "rs_ADMINISTRATION_LIMIT_ADJUST_FROM_ONE_YEAR";
    public static final String KEY_ADMINISTRATION_LIMIT_ADJUST_TO_ONE_YEAR = "rs_ADMINISTRATION_LIMIT_ADJUST_TO_ONE_YEAR";
}
