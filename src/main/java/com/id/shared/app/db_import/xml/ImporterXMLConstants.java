/*
 * String keys shared through this interface for the GLOBAL_OPTIONS element in importer XML and for
 * its LOG_ENCODING, DELAY and updateMode attributes.
 */
package com.id.shared.app.db_import.xml;

public interface ImporterXMLConstants {
    // XML
    public static final String XML_IMPORTER_GLOBAL_OPTIONS_ELEMENT = "GLOBAL_OPTIONS";
    public static final String XML_IMPORTER_GLOBAL_OPTIONS_ATTRIBUTE_LOG_ENCODING = "LOG_ENCODING";
    public static final String XML_IMPORTER_GLOBAL_OPTIONS_ATTRIBUTE_DELAY = "DELAY";
    public static final String XML_IMPORTER_GLOBAL_OPTIONS_ATTRIBUTE_UPDATEMODE = "updateMode";
}
