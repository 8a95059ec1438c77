/*
 * Writes XML to a named file, with the indent flag set to true.
 */
package com.id.shared.xml;

public class DefaultFileXMLWriter extends AbstractXMLWriter{
    public DefaultFileXMLWriter(String Dateiname, String encoding) throws Exception{
	super(Dateiname, encoding);
    }
}
