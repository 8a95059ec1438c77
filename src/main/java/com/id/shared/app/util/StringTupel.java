/*
 * Mutable pair of strings exposed through the raw Map.Entry interface, with a returned as the key
 * and b as the value.
 */
package com.id.shared.app.util;

import java.util.Map;

public class StringTupel implements Map.Entry {

    public String a;
    public String b;

    public StringTupel() {
        a = null;
        b = null;
    }

    public StringTupel(String key, String value) {
        this.a = key;
        this.b = value;
    }

    @Override
    public Object setValue(Object value) {
        String retval = this.b;
        // A value that is not a String fails here with ClassCastException before b changes.
        this.b = (String) value;
        return retval;
    }

    @Override
    public Object getValue() {
        return this.b;
    }

    @Override
    public Object getKey() {
        return a;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality looks only at the key, so tuples that differ only in value are equal. Objects
        // of any other class, including other Map.Entry types, are never equal.
        if (!(obj instanceof StringTupel)) {
            return false;
        }
        StringTupel that = (StringTupel) obj;
        return this.getKey() == null
                ? that.getKey() == null
                : this.getKey().equals(that.getKey());
    }

    @Override
    public int hashCode() {
        int retval = 0;
        // Hash of the key only, matching equals, with null counting as 0.
        retval = (a == null ? 0 : a.hashCode());
        return retval;
    }

}
