/*
 * A typed key-value store backed by a Hashtable. Most add, get, del and replace methods upper-case
 * the key, so "name" and "NAME" share one slot; addStringCaseSensitive, getAsStringCaseSensitive
 * and the string constructor keep keys as given. Typed getters check the stored object's class and
 * return a fallback (0, 0.0f, false, " " or null) for a missing or mismatched value instead of
 * throwing. getKeyType classifies a stored value, and valueToString and the replace methods build
 * on it. Key and value order in every listing follows the Hashtable's iteration order, which is
 * unspecified.
 */
package com.id.shared.app;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class EntryImpl implements Entry {

    /**
     * Raw Hashtable holding String, Integer, Float, Boolean, Entry or RawData values; Hashtable
     * rejects null keys and values, hence the null guards in the add methods.
     */
    private Hashtable table = new Hashtable();

    /**
     * Standard default constructor.
     */
    public EntryImpl() { }

    /**
     * Parses pairs such as "a=1;b=2" with separator ";" into keys "a" and "b" in their original
     * case. A piece with no "=" or with more than one, such as "c=1=2", is skipped. String.split
     * treats the separator as a regular expression.
     */
    public EntryImpl( final String source, final String separator) {
        this();
        String[] keyKeyValueSeparatorVals = source.split(separator);

        for (int i = 0; i < keyKeyValueSeparatorVals.length; i++) {
            String[] keyValuePair = keyKeyValueSeparatorVals[i].split("=");

            if( keyValuePair.length == 2) {
                this.addStringCaseSensitive(keyValuePair[0],
                                            keyValuePair[1]);
            }
        }
    }


    /**
     * Stores any object under the upper-cased key; cloneEntry uses it to copy values regardless of
     * type.
     */
    public void add( final String key, final Object value ) {
        if ((key == null) || (value == null)) {
            return;
        }

        String upperKey = key.toUpperCase();
        table.put(upperKey, value);
    }

    public void addInt( final String key, final int value ) {
        if (key == null) {
            return;
        }

        String upperKey = key.toUpperCase();
        table.put(upperKey, new Integer(value));
    }


    public void addFloat(String key, float value) {
        if (key == null) {
            return;
        }

        final String upperKey = key.toUpperCase();
        table.put(upperKey, new Float(value));
    }

    public void addBool(String key, boolean value) {
        if (key == null) {
            return;
        }

        String upperKey = key.toUpperCase();
        table.put(upperKey, new Boolean(value));
    }

    public void addString(final String key, final String value) {
        if ((key == null) || (value == null)) {
            return;
        }

        String upperKey = key.toUpperCase();
        table.put(upperKey, new String(value));
    }

    public void addStringCaseSensitive( final String key, final String value ) {
        if ((key == null) || (value == null)) {
            return;
        }

        // The key is stored as given, so a mixed-case key like "Name" is reachable only through
        // getAsStringCaseSensitive, because get and getAsString look up "NAME". existsKey still
        // finds it because it compares ignoring case.
        table.put(key, new String(value));
    }

    public void addRawData(final String key, final RawData value) {
        if ((key == null) || (value == null)) {
            return;
        }

        String upperKey = key.toUpperCase();
        table.put(upperKey, value);
    }

    public void addEntry(final String key, final Entry value) {
        if ((key == null) || (value == null)) {
            return;
        }

        String upperKey = key.toUpperCase();
        table.put(upperKey, value);
    }

    /**
     * Removing an absent key does nothing; a null key throws from toUpperCase.
     */
    public void del(final String key) {
        final String upperKey = key.toUpperCase();
        table.remove(upperKey);
    }

    public Object get(final String key) {
        final String upperKey = key.toUpperCase();
        return table.get(upperKey);
    }

    public int getAsInt(final String key) {
        final String upperKey = key.toUpperCase();
        final Object entry = table.get(upperKey);

        if (entry == null) {
            return 0;
        }

        try {
            // A value of another type, for example a String "5", yields 0 rather than being
            // parsed.
            if ((entry instanceof Integer) == false) {
                return 0;
            }

            return ((Integer) entry).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public float getAsFloat(final String key) {
        final String upperKey = key.toUpperCase();
        final Object entry = table.get(upperKey);

        if (entry == null) {
            return 0.0f;
        }

        try {
            if ((entry instanceof Float) == false) {
                return 0.0f;
            }

            return ((Float) entry).floatValue();
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Same lookup as getAsFloat(String), but returns the caller's default for a missing or
     * non-Float value.
     */
    public float getAsFloat(final String key, float defaultReturnValue) {
        final String upperKey = key.toUpperCase();
        final Object entry = table.get(upperKey);

        if (entry == null) {
            return defaultReturnValue;
        }

        try {
            if ((entry instanceof Float) == false) {
                return defaultReturnValue;
            }

            return ((Float) entry).floatValue();
        } catch (Exception e) {
            return defaultReturnValue;
        }
    }

    public boolean getAsBool(final String key) {
        return getAsBool(key, false);
    }

    public boolean getAsBool(final String key, boolean defaultReturnValue) {
        final String upperKey = key.toUpperCase();
        final Object entry = table.get(upperKey);

        if (entry == null) {
            return defaultReturnValue;
        }

        try {
            if ((entry instanceof Boolean) == false) {
                return defaultReturnValue;
            }

            return ((Boolean) entry).booleanValue();
        } catch (Exception e) {
            return defaultReturnValue;
        }
    }

    public String getAsString(final String key) {
        final String upperKey = key.toUpperCase();
        final Object entry = table.get(upperKey);
        String value = "";

        if (entry == null) {
            // A missing key, like an empty stored string, gives a single space rather than "" or
            // null, so callers cannot tell either case from a stored " ".
            return " ";
        }

        try {
            // Any stored type is rendered through its toString, so an Integer 5 gives "5".
            value = entry.toString();

            if ((value == null) || value.length() == 0) {
                value = new String(" ");
            }
        } catch (Exception e) {
            return " ";
        }

        return value;
    }

    public String getAsStringCaseSensitive( final String key ) {
        Object entry = table.get(key);
        String value = "";

        if (entry == null) {
            return " ";
        }

        try {
            value = entry.toString();

            if ((value == null) || value.length() == 0) {
                value = new String(" ");
            }
        } catch (Exception e) {
            return " ";
        }

        return value;
    }

    /**
     * Returns null both for a missing key and for a value that is not an Entry.
     */
    public Entry getAsEntry(final String key) {
        final String upperKey = key.toUpperCase();
        final Object entry = table.get(upperKey);

        if (entry == null) {
            return null;
        }

        try {
            if ((entry instanceof Entry) == false) {
                return null;
            }

            return (Entry) entry;
        } catch (Exception e) {
            return null;
        }
    }

    public RawData getAsRawData(final String key) {
        final String upperKey = key.toUpperCase();
        final Object entry = table.get(upperKey);

        if (entry == null) {
            return null;
        }

        try {
            if ((entry instanceof RawData) == false) {
                return null;
            }

            return (RawData) entry;
        } catch (Exception e) {
            return null;
        }
    }

    public String valueToString(final String key) {
        String result = "";

        // Dispatches on the stored type; an Entry is flattened with a tab between its key=value
        // pairs, and RawData or a missing key yields "".
        switch (getKeyType(key)) {
            case Entry.STRING_VALUE:
                result = getAsString(key);
                break;

            case Entry.INT_VALUE:
                result = Integer.toString(getAsInt(key));
                break;

            case Entry.BOOL_VALUE:
                result = new Boolean(getAsBool(key)).toString();
                break;

            case Entry.FLOAT_VALUE:
                result = Float.toString(getAsFloat(key));
                break;

            case Entry.ENTRY_VALUE:
                result = getAsEntry(key).toString("\t");
                break;

            case Entry.RAWDATA_VALUE:
                break;

            case Entry.UNKNOWN_VALUE:
                break;
        }

        return result;
    }


    /**
     * The old value is returned only when the stored value had the matching type; otherwise the
     * type's default, here "", comes back. Because del runs first, a null value removes the key
     * without storing anything.
     */
    public String replaceString( final String key, final String value ) {
        String oldValue = "";

        if (getKeyType(key) == Entry.STRING_VALUE) {
            oldValue = getAsString(key);
        }

        del(key);
        addString(key, value);
        return oldValue;
    }

    /**
     * As replaceString, with 0 as the result when the key held no Integer.
     */
    public int replaceInt(final String key, final int value) {
        int oldValue = 0;

        if (getKeyType(key) == Entry.INT_VALUE) {
            oldValue = getAsInt(key);
        }

        del(key);
        addInt(key, value);
        return oldValue;
    }

    public boolean replaceBool(final String key, final boolean value) {
        boolean oldValue = false;

        if (getKeyType(key) == Entry.BOOL_VALUE) {
            oldValue = getAsBool(key);
        }

        del(key);
        addBool(key, value);
        return oldValue;
    }

    public float replaceFloat(final String key, final float value) {
        float oldValue = 0.0f;

        if (getKeyType(key) == Entry.FLOAT_VALUE) {
            oldValue = getAsFloat(key);
        }

        del(key);
        addFloat(key, value);
        return oldValue;
    }

    public Entry replaceEntry( final String key, final Entry value ) {
        Entry oldValue = null;

        if (getKeyType(key) == Entry.ENTRY_VALUE) {
            oldValue = getAsEntry(key);
        }

        del(key);
        addEntry(key, value);
        return oldValue;
    }

    public RawData replaceRawData( final String key, final RawData value ) {
        RawData oldValue = null;

        if (getKeyType(key) == Entry.RAWDATA_VALUE) {
            oldValue = getAsRawData(key);
        }

        del(key);
        addRawData(key, value);
        return oldValue;
    }

    public String[] getKeys() {
        Set keyset = table.keySet();
        String[] keys = (String[])keyset.toArray(new String[0]);
        return keys;
    }

    /**
     * Starts from " " so that the first key replaces it; later keys are joined with the separator,
     * and an empty table returns " ".
     */
    public String getKeys( String keyElementSeparator ) {
        Set keys = table.keySet();
        String values = " ";

        if (keys != null) {
            Iterator key = keys.iterator();

            while (key.hasNext()) {
                if (values.trim().equals("")) {
                    values = (String) key.next();
                } else {
                    values = values.concat(keyElementSeparator).concat(
                                     (String) key.next());
                }
            }
        }

        return values;
    }

    /**
     * Compares ignoring case, so it also finds keys stored case-sensitively by
     * addStringCaseSensitive or the string constructor.
     */
    public boolean existsKey(final String key) {
        final String[] keys = getKeys();

        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equalsIgnoreCase(key)) {
                return true;
            }
        }

        return false;
    }

    public int count() {
        return table.size();
    }

    public void clear() {
        table.clear();
    }

    public boolean empty() {
        return (table.size() == 0);
    }

    /**
     * The checks are tried in the order shown; anything else, including a missing key, reports
     * UNKNOWN_VALUE.
     */
    public int getKeyType(final String key) {
        Object value = get(key);

        if (value != null) {
            if (value instanceof String) {
                return Entry.STRING_VALUE;
            }

            if (value instanceof Integer) {
                return Entry.INT_VALUE;
            }

            if (value instanceof Boolean) {
                return Entry.BOOL_VALUE;
            }

            if (value instanceof Float) {
                return Entry.FLOAT_VALUE;
            }

            if (value instanceof Entry) {
                return Entry.ENTRY_VALUE;
            }

            if (value instanceof RawData) {
                return Entry.RAWDATA_VALUE;
            }
        }

        return Entry.UNKNOWN_VALUE;
    }

    /**
     * add upper-cases each key, so case-sensitive keys become upper case in the clone. Nested
     * Entry and RawData objects are the same objects in both entries, since add stores the
     * reference it is given.
     */
    public Entry cloneEntry() {
        EntryImpl cloned_entry = new EntryImpl();
        String[] keys = getKeys();

        for (int i = 0; i < keys.length; i++) {
            cloned_entry.add(keys[i], table.get(keys[i]));
        }
        return (Entry) cloned_entry;
    }

    public String toString() {
        // With keys A=1 and B=x the result is "A=1|B=x" in table order; an empty table gives " ".
        String result = " ";
        final String[] keys = getKeys();

        for (int i = 0; i < keys.length; i++) {
            String temp = table.get(keys[i]).toString();
            if ((temp == null) || temp.length() == 0) {
                temp = new String(" ");
            }

            if (i == 0) {
                result = keys[i].concat("=").concat(temp);
            } else {
                result = result.concat("|").concat(keys[i])
                               .concat("=").concat(temp);
            }
        }

        return result;
    }

    public String toString(String elementSeparator) {
        int nEntry = table.size()-1;
        StringBuffer sb = new StringBuffer();
        Iterator itr = table.entrySet().iterator();
        sb.append(" ");

        for (int i=0; i <= nEntry; i++) {
            Map.Entry e = (Map.Entry)itr.next();
            // A key or value that is this entry itself prints as "", so the entry does not recurse
            // into its own toString.
            Object key = (e.getKey() == this ? "" : e.getKey());
            Object value = (e.getValue() == this ? "" : e.getValue());
            String left = key + "=";
            String right = value + "";
            sb.append(left + right);

            if (i < nEntry) {
                sb.append(elementSeparator);
            }
        }
        // The leading space keeps the buffer non-empty for an empty table; trim then also strips
        // whitespace at the start of the first key and the end of the last value.
        return sb.toString().trim();
    }

    public String toString( String separator, String keyValueSeparator ) {
        String result = " ";

        // A blank key-value separator falls back to "=", while the element separator is used as
        // given.
        if (keyValueSeparator.trim().equals("")) {
            keyValueSeparator = "=";
        }

        final String[] keys = getKeys();

        for (int i = 0; i < keys.length; i++) {
            String temp = table.get(keys[i]).toString();

            if ((temp == null) || temp.length() == 0) {
                temp = new String(" ");
            }

            if (i == 0) {
                result = keys[i].concat(keyValueSeparator).concat(temp);
            } else {
                result = result.concat(separator).concat(keys[i])
                               .concat(keyValueSeparator).concat(temp);
            }
        }
        return result;
    }

    public String[] getValues() {
        Vector values = new Vector();

        for (Enumeration e = table.elements(); e.hasMoreElements();) {
            // Each value is converted with toString, so the array holds text for every stored
            // type, including nested entries.
            values.add( e.nextElement().toString() );
        }

        return (String[]) values.toArray(new String[values.size()]);
    }

    public String getValues (String separator) {
        String result = " ";

        // Until the accumulated text is non-blank, each value replaces it, so leading values whose
        // text is blank are dropped and an empty table returns " ".
        for (Enumeration e = table.elements(); e.hasMoreElements();) {
            if (result.trim().equals("")) {
                result = e.nextElement().toString();
            } else {
                result = result + separator + e.nextElement();
            }
        }
        return result;
    }

    /**
     * Only String and Integer values are compared, giving the result of compareTo. Other types, or
     * a null argument, return 0. A missing or differently typed value in the other entry also
     * returns 0, because the resulting ClassCastException or NullPointerException is caught.
     */
    public int compare( final String key, final Entry value ) {
        int result = 0;

        if (value != null) {

            try {
                Object entry = get(key);
                Object entry2 = value.get(key);

                if (entry instanceof String) {
                    result = ( (String) entry).compareTo( (String) entry2);
                }

                if (entry instanceof Integer) {
                    result = ( (Integer) entry).compareTo( (Integer) entry2);
                }

            } catch (Exception e) {
                // return result
            }
        }

        return result;
    }
}
