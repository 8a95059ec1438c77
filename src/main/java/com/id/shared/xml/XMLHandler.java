package com.id.shared.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Erweiterte Klasse DefaultHandler um das delegieren von Elementen implementieren zu können.<p>
 * Z.B.:<br>
 * 	startElement(final String uri, final String localName,final String qName, final Attributes attributes)<br>
 * 	{<br>
 * 		if(localName != null && localName.equals("wfsVersion"))<br>
 * 		{<br>
	 	* 		//Mit d delegieren, bis das umschließende Element localName erreicht wird<br>
	 	* 		startDelegation(d, localName, attributes);<br>
 * 		}<br>
 * 	}<br><br>
 * 
 * @see #startDelegation(XMLHandler, String, Attributes)
 *
 */
public abstract class XMLHandler extends DefaultHandler
{
	String endElement = null;
	XMLHandler delegate = null;
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		if(this.delegate != null)
			this.delegate.elementData(new String(ch, start, length));
		else
			elementData(new String(ch, start, length));
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		if(qName.equals(this.endElement))
			this.delegate = null;
		
		if(this.delegate != null)
			this.delegate.endElement(qName);
		else
			this.endElement(qName);
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		if(this.delegate != null)
			this.delegate.startElement(qName, attributes);
		else
			startElement(qName, attributes);
	}

	public abstract void elementData(String data);
	public abstract void startElement(String name, Attributes attributes);
	public abstract void endElement(String name);
	
	/**
	 * Es werden alle ab dem Start des Elements beginnenden Events an den übergebenen Handler weitergereicht,
	 * bis das Element endElement geschlossen wird.<p>
	 * z.B. <Vorhaben><name code="123"><wert>helloworld</wert></name></Vorhaben><br>
	 * Wird startDelegation(handler, "name", attributes) verwendet, so erhält der Handler alle Elemente, welche innerhalb von name liegen (hier wert).<p>
	 * 
	 * @param delegate Der zuständige Handler
	 * @param endElement Element, mit dessen Ende die Delegation endet
	 * @param attributes Attribute des Elements
	 */
	public void startDelegation(XMLHandler delegate, String endElement, Attributes attributes)
	{
		if(delegate != null)
		{
			this.delegate = delegate;
			this.endElement = endElement;
			this.delegate.startElement(endElement, attributes);
		}
		else
			throw new IllegalStateException("Delegation already in progress.");
	}
}
