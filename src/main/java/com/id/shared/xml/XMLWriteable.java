package com.id.shared.xml;

/**
 * Interface fuer XML-schreibbare Objekte.
 *
 *
 */
public interface XMLWriteable {
	
	public  void writeToXML(AbstractXMLWriter writer) throws Exception;
	

}
