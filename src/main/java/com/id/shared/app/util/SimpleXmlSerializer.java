/*
 * Writes XML to an output stream or writer by sending SAX events through a TransformerHandler,
 * which serializes them into the StreamResult. A DOM Document or Element can be written in one
 * call with serialize. Callers can also stream events themselves with startDocument, startElement,
 * characters, comment, processingInstruction, endElement and endDocument. Each constructor sets
 * the output properties and the result before any event can be sent, and the handler requires
 * that. The public endDocument flushes and closes the destination, while serialize leaves it open.
 */
package com.id.shared.app.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SimpleXmlSerializer {

    /**
     * The factory is created once, when the class is initialised, by naming a JDK-internal
     * implementation class. If that class cannot be loaded, initialisation fails and no serializer
     * can be built.
     */
    private static final SAXTransformerFactory saxTransformerFactory = (SAXTransformerFactory) SAXTransformerFactory.newInstance("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", null);
    private final TransformerHandler transformerHandler;
    private final StreamResult streamResult;
    /**
     * Output properties supplied by the caller are applied on top of the default one. Null means
     * only the default applies.
     */
    private Properties properties;

    public SimpleXmlSerializer(@Nonnull OutputStream stream) {
        this(stream, null);
    }

    /**
     * A null stream is rejected before the handler is built. A TransformerConfigurationException
     * is rethrown as IllegalStateException, so callers see no checked exception.
     */
    public SimpleXmlSerializer(@Nonnull OutputStream stream, Properties properties) {
        Objects.requireNonNull(stream);
        try {
            this.transformerHandler = saxTransformerFactory.newTransformerHandler();

            this.streamResult = new StreamResult(stream);
            this.properties = properties;
            // This must run after streamResult and properties are assigned, because it reads both.
            setOutputPropertiesAndResult();
        } catch (TransformerConfigurationException e) {
            throw new IllegalStateException("Error while initialising transformer handler", e);
        }
    }

    public SimpleXmlSerializer(@Nonnull Writer writer, Properties properties) {
        Objects.requireNonNull(writer);
        try {
            this.transformerHandler = saxTransformerFactory.newTransformerHandler();

            this.streamResult = new StreamResult(writer);
            this.properties = properties;
            setOutputPropertiesAndResult();
        } catch (TransformerConfigurationException e) {
            throw new IllegalStateException("Error while initialising transformer handler", e);
        }
    }

    public SimpleXmlSerializer(Writer writer) {
        this(writer, null);
    }

    /**
     * Only the document element and what lies beneath it is written; nodes beside it in the
     * document, such as a leading comment, are skipped. The destination is neither flushed nor
     * closed here.
     */
    public void serialize(Document document) {
        try {
            transformerHandler.startDocument();
            serializeElement(document.getDocumentElement());
            transformerHandler.endDocument();
        } catch (SAXException e) {
            throw new IllegalStateException("Error while serializing element", e);
        }
    }

    public void serialize(Element element) {
        try {
            transformerHandler.startDocument();
            serializeElement(element);
            transformerHandler.endDocument();
        } catch (SAXException e) {
            throw new IllegalStateException("Error while serializing element", e);
        }
    }

    /**
     * The XML declaration is omitted by default. Caller properties are applied afterwards, so
     * setting OMIT_XML_DECLARATION to "no" turns it back on.
     */
    private void setOutputPropertiesAndResult() {
        //Set default properties:
        transformerHandler.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

        if (properties != null) {
            for (String key : properties.stringPropertyNames()) {
                transformerHandler.getTransformer().setOutputProperty(key, properties.getProperty(key));
            }
        }


        // setResult has to come before the first startDocument on a TransformerHandler, so it is
        // the last step of construction.
        transformerHandler.setResult(streamResult);
    }

    /**
     * Walks the element depth first: the start tag with its attributes, then each child in order,
     * then the end tag. It recurses for child elements, so stack depth follows the tree depth. Any
     * SAXException becomes an IllegalStateException.
     */
    protected void serializeElement(Element element) {
        try {
            // Start of element
            NamedNodeMap namedNodeMap = element.getAttributes();
            AttributesImpl attributes = new AttributesImpl();
            for (int i = 0; i < namedNodeMap.getLength(); i++) {
                Node attribute = namedNodeMap.item(i);
                attributes.addAttribute(attribute.getNamespaceURI(), element.getLocalName(), attribute.getNodeName(), "", attribute.getNodeValue());
            }

            transformerHandler.startElement(element.getNamespaceURI(), element.getLocalName(), element.getTagName(), attributes);

            // Children
            Node currentChild = element.getFirstChild();
            while (currentChild != null) {
                // Only element, processing-instruction, text, CDATA and comment children are
                // handled. Any other node type, such as an entity reference, stops serialization
                // with IllegalStateException.
                switch (currentChild.getNodeType()) {
                    case Node.ELEMENT_NODE:
                        serializeElement((Element) currentChild);
                        break;
                    case Node.PROCESSING_INSTRUCTION_NODE:
                        transformerHandler.processingInstruction(currentChild.getNodeName(), currentChild.getNodeValue());
                        break;
                    case Node.TEXT_NODE:
                        transformerHandler.characters(currentChild.getNodeValue().toCharArray(), 0, currentChild.getNodeValue().length());
                        break;
                    case Node.CDATA_SECTION_NODE:
                        // The CDATA text is bracketed with startCDATA and endCDATA, so the
                        // serializer keeps it as a CDATA section instead of escaping it.
                        transformerHandler.startCDATA();
                        transformerHandler.characters(currentChild.getNodeValue().toCharArray(), 0, currentChild.getNodeValue().length());
                        transformerHandler.endCDATA();
                        break;
                    case Node.COMMENT_NODE:
                        transformerHandler.comment(currentChild.getNodeValue().toCharArray(), 0, currentChild.getNodeValue().length());
                        break;
                    default:
                        throw new IllegalStateException("Unexpected node type: " + currentChild.getNodeType());
                }

                currentChild = currentChild.getNextSibling();
            }

            transformerHandler.endElement(element.getNamespaceURI(), element.getLocalName(), element.getTagName());
        } catch (SAXException e) {
            throw new IllegalStateException("Error while serializing xml.", e);
        }
    }

    /**
     * Events sent through these streaming methods go straight to the handler. They must be
     * balanced, with endDocument last.
     */
    public void startDocument() throws SAXException {
        transformerHandler.startDocument();
    }

    /**
     * After the handler finishes, the destination is flushed and closed, checking the writer
     * before the output stream. After that, nothing more can be written through this instance.
     */
    public void endDocument() throws SAXException, IOException {
        transformerHandler.endDocument();
        if (streamResult.getWriter() != null) {
            streamResult.getWriter().flush();
            streamResult.getWriter().close();
        } else if (streamResult.getOutputStream() != null) {
            streamResult.getOutputStream().flush();
            streamResult.getOutputStream().close();
        } else {
            throw new IllegalStateException("No writer or output stream set");
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        transformerHandler.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        transformerHandler.endElement(uri, localName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        transformerHandler.characters(ch, start, length);
    }

    public void comment(String comment) throws SAXException {
        char[] ch = comment.toCharArray();
        transformerHandler.comment(ch, 0, ch.length);
    }

    /**
     * The platform line separator is sent as ignorable whitespace ahead of each processing
     * instruction, so the instruction is separated from the preceding output.
     */
    public void processingInstruction(String target, String data) throws SAXException {
        char[] newLine = System.getProperty("line.separator").toCharArray();
        transformerHandler.ignorableWhitespace(newLine, 0, newLine.length);
        transformerHandler.processingInstruction(target, data);
    }

    /**
     * Writes the text directly to the destination, bypassing the handler, so nothing is escaped.
     * With an output stream, the text is always encoded as UTF-8, whatever encoding the output
     * properties name.
     */
    public void writeRawText(String rawSerializedXml) {
        try {
            if (streamResult.getOutputStream() != null) {
                byte[] bytes = rawSerializedXml.getBytes(StandardCharsets.UTF_8);
                streamResult.getOutputStream().write(bytes);
            } else if (streamResult.getWriter() != null) {
                streamResult.getWriter().write(rawSerializedXml);
            } else {
                throw new IllegalStateException("No output stream or writer set");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Error while writing raw text to xml.", e);
        }
    }

    /**
     * Flushes only the destination, checking the writer first. Unlike endDocument, it neither
     * closes the destination nor throws when neither is set.
     */
    public void flush() throws IOException {
        if (streamResult.getWriter() != null) {
            streamResult.getWriter().flush();
        } else if (streamResult.getOutputStream() != null) {
            streamResult.getOutputStream().flush();
        }
    }
}
