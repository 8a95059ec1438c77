package com.id.shared.app;

/**
 * Keyed value container whose values carry one of the type codes below.
 */
public interface Entry {
    /**
     * Codes returned by getKeyType and switched on in valueToString. Changing a number changes
     * what callers compare against.
     */
    public static final int
        UNKNOWN_VALUE =                  0,
        STRING_VALUE =                     1,
        INT_VALUE =                         2,
        BOOL_VALUE =                       3,
        FLOAT_VALUE =                    4,
        ENTRY_VALUE =                     5,
        RAWDATA_VALUE  =               6;

    /* Add an string to the entry */
    public abstract void addString(String key, String value);

    /* Add an string to the entry ; case sensitiv */
    public abstract void addStringCaseSensitive(String key, String value);

    /* Add an integer to the entry */
    public abstract void addInt(String key, int value);

    /* Add an float-Value to the entry */
    public abstract void addFloat(String key, float value);

    /* Add an boolean to the entry */
    public abstract void addBool(String key, boolean bool_value);

    /* Add an entry to the entry */
    public abstract void addEntry(String key, Entry value);

    /* Add an raw data block to the entry */
    public abstract void addRawData(String key, RawData value);

    /* Delete a value */
    public abstract void del(String key);

    /* gets an String-Value from the entry */
    public abstract String getAsString(String key);

    /* gets an String-Value from the entry ; case sensitiv */
    public abstract String getAsStringCaseSensitive(String key);

    /* gets an Int-Value from the entry */
    public abstract int getAsInt(String key);

    /* gets an Float-Value from the entry */
    public abstract float getAsFloat(String key);

    /* gets an Float-Value from the entry */
    public abstract float getAsFloat(String key, float defaultValue);

    /* gets an boolean-Value from the entry */
    public abstract boolean getAsBool(String key);

    /* gets an boolean-Value from the entry */
    public abstract boolean getAsBool(String key, boolean defaultValue);

    /* gets an entry from the entry  */
    public abstract Entry getAsEntry(String key);

    /* gets an raw data from the entry */
    public abstract RawData getAsRawData(String key);

    /* gets an value from the entry without any cast */
    public abstract Object get(String key);

    /* gets an value from the entry as String */
    public abstract String valueToString(String key);

    /* replaces an String with an other */
    public abstract String replaceString(String key, String value);

    /* replaces an Integer with an other */
    public abstract int replaceInt(String key, int value);

    /* replaces an float-value with an other */
    public abstract float replaceFloat(String key, float value);

    /* replaces an Boolean with an other */
    public abstract boolean replaceBool(String key, boolean value);

    /* replaces an Entry with an other */
    public abstract Entry replaceEntry(String key, Entry value);

    /* replaces an Raw Data block with an other  */
    public abstract RawData replaceRawData(String key, RawData value);

    /* gets all keys */
    public abstract String[] getKeys();

    /* gets all keys in one string*/
    public abstract String getKeys(String separator);

    /* check if a key exists in the entry */
    public abstract boolean existsKey(String key);

    /* gets the datatype of the value stored under a key */
    public abstract int getKeyType(String key);

    /* counts the entries */
    public abstract int count();

    /* clear the entry */
    public abstract void clear();

    /* is the entry empty */
    public abstract boolean empty();

    /* creates a clone of this entry */
    public abstract Entry cloneEntry();

    /* gets the value of all keys in one String*/
    public abstract String toString();

    /* gets the value of all keys in one String and using the Separater
     *                      parameter
     */
    public abstract String toString(String separator);

    /* gets the value of all keys in one String and using the Separater
     *                      parameter with an additionally KeyValueSeparator parameter
     */
    public abstract String toString(String elementSeparator, String keyValueSeparator);

    /* gets the all values from the entry in an array */
    public abstract String[] getValues();

    /* gets the all values from the entry in a String*/
    public abstract String getValues(String separator);

    /* compare the values of two entry´s for a given key */
    public abstract int compare(String key, Entry value);
}
