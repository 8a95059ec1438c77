/*
 * Writes XML by passing each call on to an XMLDocument held in the protected field document. A
 * constructor or an init method builds that document from a file name or a Writer and then calls
 * startDocument right away. Element, data, comment and processing-instruction calls must therefore
 * come after init, and close ends the document through endDocument.
 */
package com.id.shared.xml;

import java.io.IOException;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Basisklasse f&uuml;r XML-Writer.
 */

public abstract class AbstractXMLWriter implements AutoCloseable {

    private Logger logger = LoggerFactory.getLogger(getClass());
    protected XMLDocument document;

    /**
     * Leaves document null, so a subclass using this constructor must call one of the init methods
     * before any write method.
     */
    protected AbstractXMLWriter() {

    }

    public AbstractXMLWriter(String Dateiname, String encoding) throws Exception {
        init(Dateiname, encoding, true);
    }

    public AbstractXMLWriter(String Dateiname, String encoding, boolean indent) throws Exception {
        init(Dateiname, encoding, indent);
    }

    protected void init(String Dateiname, String encoding, boolean indent) throws Exception {
        document = new XMLDocument(Dateiname, encoding, indent);
        document.startDocument();
    }

    public AbstractXMLWriter(Writer writer, String encoding) throws Exception {
        init(writer, encoding);
    }

    protected void init(Writer writer, String encoding) throws Exception {
        document = new XMLDocument(writer, encoding);
        document.startDocument();
    }

    public void beginElement(String elementName) throws Exception {
        document.startElement(elementName);
    }

    public void beginElement(String elementName, XMLAttributes attributes) throws Exception {
        document.startElement(elementName, attributes);
    }

    public void endElement(String elementName) throws Exception {
        document.endElement(elementName);
    }

    public void data(String data) throws Exception {
        document.elementData(data);
    }

    /**
     * Writes a start tag, the text and the matching end tag under the same name; for example, name
     * "id" with value "7" gives an id element containing 7.
     */
    public void writeSimpleValue(String name, String value) throws Exception {
        document.startElement(name);
        document.elementData(value);
        document.endElement(name);
    }

    /**
     * Takes pi[0] as the target and pi[1] as the data, the same layout that
     * AbstractXMLReader.getPI returns.
     */
    public void processingInstruction(String[] pi) throws SAXException {
        document.processingInstruction(pi[0], pi[1]);
    }

    public void comment(String s) throws SAXException, IOException {
        document.comment(s);
    }

    @Override
    public void close() throws Exception {
        document.endDocument();
    }
}
