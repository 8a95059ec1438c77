package com.id.shared.xml;

import com.id.shared.app.util.SimpleXmlSerializer;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;

import org.xml.sax.SAXException;

/**
 * Basisklasse von XML Dokumenten.
 *
 *
 */
public class XMLDocument implements AutoCloseable {

    public static final String ENCODING_USASCII = "US-ASCII";
    public static final String ENCODING_ISO8859_1 = "ISO-8859-1";
    public static final String ENCODING_ISO8859_15 = "ISO-8859-15";
    public static final String ENCODING_UTF_8 = "UTF-8";
    public static final String ENCODING_UTF_16 = "UTF-16";
    public static final String ENCODING_UTF_16LE = "UTF-16LE";
    public static final String ENCODING_MS_WESTEUROPA = "Windows-1252";

    public static final String INVALID_XML_CHAR_REGEX = "[^\\u0009\\u000A\\u000D\\u0020-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]";
    private static final Pattern invalidXMLCharacter =
            Pattern.compile(INVALID_XML_CHAR_REGEX);
    protected SimpleXmlSerializer xmlSerializer;
    private boolean initialized = false;

    private String stylesheetURL;

    private boolean indent;
    private boolean omitXmlDeclaration = true;

    /**
     * Generiert ein neues {@link XMLDocument}, das in die angegebene Datei geschrieben wird.
     * @param filename
     * @param encoding
     */
    public XMLDocument(String filename, String encoding) {
        setInitialized(init (filename, encoding, true, false));
    }

    /**
     * Generiert ein neues XMLDocument, das in die angegebene Datei geschrieben wird.
     * @param filename
     * @param encoding
     * @param indent
     */
    public XMLDocument(String filename, String encoding, boolean indent) {
        setInitialized(init (filename, encoding, indent, false));
    }

    public XMLDocument(String filename, String encoding, boolean indent, boolean omitXmlDeclaration) {
        setInitialized(init (filename, encoding, indent, omitXmlDeclaration));
    }

    public XMLDocument(Writer writer, String encoding) {
        setInitialized(init (writer, encoding, true, false));
    }

    /**
     * Generiert ein neues XMLDocument, das in den angegebenen Writer geschrieben wird.
     * @param writer
     * @param encoding
     * @param indent
     */
    public XMLDocument(Writer writer, String encoding, boolean indent) {
        setInitialized(init (writer, encoding, indent, false));
    }

    public XMLDocument(Writer writer, String encoding, boolean indent, boolean omitXmlDeclaration) {
        setInitialized(init (writer, encoding, indent, omitXmlDeclaration));
    }

    /**
     * Öffnet die Datei mit dem angegebenen Encoding und initialisiert den Serializer.
     * @return true, wenn die Initialisierung erfolgreich war.
     */
    private boolean init(String filename, String encoding, boolean indent, boolean omitXmlDeclaration) {
        this.indent = indent;
        if (filename == null)
            return false;
        boolean ok = false;
        try {
            ok = init (new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), encoding)),
                    encoding, indent, omitXmlDeclaration);
        } catch (IOException e) {
            ok = false;
            e.printStackTrace();
            xmlSerializer = null;
        }
        return ok;
    }

    private boolean init(Writer writer, String encoding, boolean indent, boolean omitXmlDeclaration) {
        this.indent = indent;
        if (writer == null)
            return false;
        boolean ok = true;

        Properties p = new Properties();
        if (encoding != null)
            p.setProperty(OutputKeys.ENCODING, encoding);
        p.setProperty(OutputKeys.INDENT, indent ? "yes" : "");
        p.setProperty(OutputKeys.OMIT_XML_DECLARATION, omitXmlDeclaration ? "yes" : "");
        xmlSerializer = new SimpleXmlSerializer(writer, p);
        return ok;
    }

    public void endElement(String name) throws SAXException {
        xmlSerializer.endElement(null, null, name);
    }

    public void startElement(String name, XMLAttributes attrs) throws SAXException {
        xmlSerializer.startElement(null, null, name, attrs!=null?attrs.getAttributesImpl():null);
    }

    public void startDocument() throws SAXException {

        xmlSerializer.startDocument();
        if (this.stylesheetURL != null) {
            processingInstruction("xml-stylesheet", String.format("type=\"text/xsl\" href=\"%s\"", this.stylesheetURL));
        }
    }

    @Override
    public void close() throws Exception {
        if (xmlSerializer != null) 
            endDocument();
    }
    
    public void endDocument() throws SAXException, IOException {
        xmlSerializer.endDocument();
        xmlSerializer = null;
        setInitialized(false);
    }

    public void elementData(String data) throws SAXException {
        xmlSerializer.characters(data.toCharArray(), 0, data.length());
    }

    public void startElement(String name) throws SAXException {
        startElement(name, (XMLAttributes) null);
    }

    public void startElement(String name, String... attrs) throws SAXException {
        startElement(name, new XMLAttributes(attrs));
    }

    public boolean isInitialized() {
        return initialized;
    }

    private void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * schreibt einen XML Kommentar.
     * @param c
     * @throws SAXException
     * @throws IOException
     */
    public void comment(String c) throws SAXException, IOException {
        xmlSerializer.comment(c);
    }


    public void flush() {
        try {
            xmlSerializer.flush();
        } catch (IOException e) {
        }
    }

    /**
     * Ersetzt alle Zeichen, die vom XML Standard nicht erlaubt sind, durch '?'.
     *
     * @param str
     * @return
     */
    public static String filterXMLString(String str) {
        if (str == null)
            return null;
        String filtered = str;
        Matcher m = invalidXMLCharacter.matcher(str);
        if (m.find()) {
            filtered = m.replaceAll("?");
        }
        return filtered;
    }

    /**
     * Fügt eine Prozessinstruktion innerhalb des Dokuments ein.
     * @param name
     * @param value
     * @throws SAXException
     */
    public void processingInstruction(String name, String value) throws SAXException {
        xmlSerializer.processingInstruction(name, value);
    }

    /**
     * Url zu einem  XML Stylesheet, welches in diesem Dokument referenziert wird.
     * @return
     */
    public String getStylesheetURL() {
        return stylesheetURL;
    }

    /**
     * Die URL wird in {@link #startDocument()} verwendet, um eine xml-stylesheet Prozessinstruktion
     * in das Dokument einzufügen.
     *
     * @param stylesheetURL
     */
    public void setStylesheetURL(URL stylesheetURL) {
        this.stylesheetURL = String.valueOf(stylesheetURL);
    }

    /**
     * @see {@link #setStylesheetURL(URL)}
     * @param stylesheetURL
     * @throws MalformedURLException
     */
    public void setStylesheetURL(String stylesheetURL) throws MalformedURLException {
        try {
            this.stylesheetURL = new URL(stylesheetURL).toString();
        } catch (MalformedURLException e) {
            if (stylesheetURL.matches("")) {
                throw e;
            } else {
                this.stylesheetURL = stylesheetURL;
            }

        }
    }

    /**
     * Erzeugt XML Dokumente die mehrzeilig geschrieben werden und den Einrückungen sichtbarmachen.
     * @return
     */
    public boolean isIndent() {
        return indent;
    }

}
