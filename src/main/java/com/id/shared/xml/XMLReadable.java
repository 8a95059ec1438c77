package com.id.shared.xml;

/**
 * Interface fuer XML-lesbare Objekte.
 *
 *
 */
public interface XMLReadable {

	/**
	 * Liest ein XML-Objekt von einem XML-Reader.
	 * @param reader  XML-Reader.
	 */
	public  void readFromXML(AbstractXMLReader reader) throws Exception;
	
}
