/*
 * Kinds of time value an attribute holds; NONE is the IdLogikAttribute default.
 */
package com.id.idlogik.serialization;

public enum IdLogikTemporal {

        NONE,
        
        DATE,
        
        TIME,
        
        TIMESTAMP
}
