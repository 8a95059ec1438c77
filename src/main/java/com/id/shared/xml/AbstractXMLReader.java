package com.id.shared.xml;

import com.id.shared.PropertyUtils;
import com.id.shared.app.progress.DefaultProgressor;
import com.id.shared.app.progress.ProgressListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stax.StAXSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tukaani.xz.XZInputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstrakte Basisklasse f&uuml;r einen Pull-Parser.
 */
public class AbstractXMLReader extends DefaultProgressor {
    /**
     * Maps a lower-case file-name suffix to the decompressor that getInputStream uses. Any suffix
     * not listed here is read as plain XML.
     */
    private static final Map<String, COMPRESS_TYPE> COMPRESS_TYPE_MAPPING = Collections.unmodifiableMap(new HashMap<String, COMPRESS_TYPE>() {
        {
            put(".gz", COMPRESS_TYPE.GZ);
            put(".xz", COMPRESS_TYPE.XZ);
        }
    });
    private static Logger logger = LoggerFactory.getLogger(AbstractXMLReader.class);
    /**
     * Every reading method delegates to this reader. It stays null until a constructor or init()
     * has run, and the no-arg constructor leaves it null.
     */
    private HierarchicalXMLStreamReader streamReader;
    /**
     * Set only when init() opens the source itself from a file or URL, and then closed by close().
     * A stream passed to a constructor is never stored here, so the caller keeps responsibility
     * for closing it.
     */
    private InputStream inputStream = null;
    private String fileName;
    private URL url;
    /**
     * File length in bytes, taken before reading starts. For .gz or .xz files this is the
     * compressed size. It stays 0 for URL, Reader, stream and DOM sources.
     */
    private long bytesTotal = 0;
    /**
     * Raw bytes pulled through the counting stream in getInputStream. They are counted before
     * decompression, so the value is comparable with bytesTotal.
     */
    private long bytesRead = 0;
    /**
     * When set, the text and attribute values returned by getText, getElementText and
     * getAttributes pass through PropertyUtils.resolvePlaceHolder.
     */
    private Properties properties;

    public AbstractXMLReader() {
    }

    /**
     * initialisiert den XML-Reader &uuml;ber einen ByteStream
     *
     * @param inputStream  der zug&auml;ngliche Stream
     * @param moveToNext   Flag, ob automatisch zum n&auml;chsten Element
     *                     gegangen werden soll, nachdem der Reader initialisiert wurde
     * @throws XMLStreamException
     *  @throws IOException
     */
    public AbstractXMLReader(InputStream inputStream, boolean moveToNext) throws XMLStreamException, IOException {
        // Builds the reader once with the auto-detected encoding, then again with the declared
        // encoding if the two differ. Since inputStream stays null here, close() does not close
        // the passed stream.
        XMLInputFactory xmlInputFactory = getInputFactory();

        // Create an inputstream which can be reset to the original state
        final BufferedInputStream input = new BufferedInputStream(inputStream);
        // Marks the start so the stream can be rewound for a second parse.
        // BufferedInputStream.reset can throw IOException once more than 1024 bytes have been read
        // past this mark.
        input.mark(1024);

        XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(input);
        streamReader = new HierarchicalXMLStreamReader(reader);

        // getEncoding returns the encoding named in the XML declaration, or null if there is none.
        // Null keeps the first reader.
        String encoding = getEncoding();
        if (encoding != null && !encoding.equals(reader.getEncoding())) {
            // Rewinds to the first byte so the second reader sees the whole document, including
            // the declaration.
            input.reset();
            reader = xmlInputFactory.createXMLStreamReader(input, getEncoding());
            streamReader = new HierarchicalXMLStreamReader(reader);
        }

        init(moveToNext);
    }

    /**
     * initialisiert den Reader &uuml;ber einen Reader
     *
     * @param reader     der Quell-Reader
     * @param moveToNext Flag, ob automatisch zum n&auml;chsten Element
     *                   gegangen werden soll, nachdem der Reader initialisiert wurde
     * @throws XMLStreamException
     *  @throws IOException
     */
    public AbstractXMLReader(Reader reader, boolean moveToNext) throws XMLStreamException, IOException {
        // streamReader is already set, so init() opens nothing of its own and only moves to the
        // first start tag.
        fileName = null;
        url = null;
        XMLInputFactory xmlInputFactory = getInputFactory();
        streamReader = new HierarchicalXMLStreamReader(xmlInputFactory.createXMLStreamReader(reader));
        // A factory configuration error during init is logged and swallowed, so construction still
        // succeeds.
        try {
            init(moveToNext);
        } catch (FactoryConfigurationError factoryerr) {
            logger.warn("Falsche Factory Konfiguration", factoryerr);
        }
    }

    /**
     * initialisiert den Reader &uuml;ber einen Reader
     *
     * @param reader der Quell-Reader
     * @throws XMLStreamException
     * @throws FactoryConfigurationError
     * @throws IOException
     */
    public AbstractXMLReader(Reader reader) throws XMLStreamException, IOException {
        this(reader, true);
    }

    /**
     * initialisiert den Reader &uuml;ber eine URL
     *
     * @param url        die URL, von der gelesen werden soll
     * @param moveToNext Flag, ob automatisch zum n&auml;chsten Element
     *                   gegangen werden soll, nachdem der Reader initialisiert wurde
     * @throws FactoryConfigurationError
     * @throws XMLStreamException
     * @throws IOException
     */
    public AbstractXMLReader(URL url, boolean moveToNext) throws FactoryConfigurationError, XMLStreamException, IOException {
        // With only url set, init() opens the URL through getInputStream. bytesTotal stays 0, so
        // progress listeners get no maximum.
        fileName = null;
        this.url = url;
        init(moveToNext);
    }

    /**
     * initialisiert den Reader &uuml;ber eine URL
     *
     * @param url die URL, von der gelesen werden soll
     * @throws Exception
     */
    public AbstractXMLReader(URL url) throws Exception {
        this(url, true);
    }

    /**
     * Konstruktor f&uuml;r Dateien.
     *
     * @param Dateiname zu parsender XML-Dateiname
     * @throws Exception
     */
    public AbstractXMLReader(String Dateiname) throws Exception {
        this(Dateiname, true);
    }

    /**
     * Konstruktor f&uuml;r Dateien
     *
     * @param filename
     * @param moveToNext ob zum n&auml;chsten Element gegangen werden soll
     * @throws Exception
     */
    public AbstractXMLReader(String filename, boolean moveToNext) throws Exception {
        // init() opens the file through getInputStream, which picks a decompressor from the
        // suffix. For example, "data.xml.gz" is read through GZIPInputStream.
        fileName = filename;
        url = null;
        init(moveToNext);
    }

    public AbstractXMLReader(Document domDocument, boolean moveToStartTag) throws IOException, XMLStreamException {
        // Nothing is opened or counted for a DOM source, so the progress position stays 0. With
        // moveToStartTag false, the reader stays on the start-document event.
        if (streamReader == null) {
            XMLInputFactory xmlInputFactory = getInputFactory();
            streamReader = new HierarchicalXMLStreamReader(xmlInputFactory
                    .createXMLStreamReader(new DOMSource(domDocument)));
        }
        if (moveToStartTag) {
            toStartTag();
        }
    }

    /**
     * Opens the source only if no constructor has built streamReader yet; otherwise it only does
     * the optional move to the first start tag. getInputStream is protected, so a subclass can
     * supply its own stream here.
     */
    protected void init(boolean moveToNext) throws FactoryConfigurationError, XMLStreamException, IOException {
        try {
            if (streamReader == null) {
                XMLInputFactory xmlInputFactory = getInputFactory();
                inputStream = getInputStream();
                streamReader = new HierarchicalXMLStreamReader(xmlInputFactory.createXMLStreamReader(inputStream));
            }

            if (moveToNext) {
                toStartTag();
            }
        } catch (XMLStreamException | RuntimeException | Error e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeErr) {
                    e.addSuppressed(closeErr);
                }
            }
            throw e;
        }
    }

    /**
     * Every reader in this class gets this configuration: no DTD validation, adjacent text and
     * CDATA merged into one CHARACTERS event, and external entities not resolved. A factory that
     * lacks one of these properties throws IllegalArgumentException.
     */
    private XMLInputFactory getInputFactory() throws FactoryConfigurationError, IllegalArgumentException {
        XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
        xmlInputFactory.setProperty("javax.xml.stream.isValidating", Boolean.FALSE);
        xmlInputFactory.setProperty("javax.xml.stream.isCoalescing", Boolean.TRUE);
        xmlInputFactory.setProperty("javax.xml.stream.isSupportingExternalEntities", Boolean.FALSE);
        return xmlInputFactory;
    }

    protected void init() throws FactoryConfigurationError, Exception {
        init(true);
    }

    /**
     * Returns null when neither fileName nor url is set. Only file sources get a size and a
     * decompressor; URL streams are always read as plain XML.
     */
    protected InputStream getInputStream() throws IOException {
        COMPRESS_TYPE compressFormat = COMPRESS_TYPE.NO_COMPRESSION;
        InputStream is;
        if (fileName != null) {
            File f = new File(fileName);
            this.bytesTotal = f.length();
            is = new FileInputStream(f);
            compressFormat = getCompressType(fileName);
        } else if (url != null) {
            is = url.openStream();
        } else {
            return null;
        }

        // Input stream to calculate the bytes read.
        InputStream in = new InputStream() {

            @Override
            public int available() throws IOException {
                return is.available();
            }

            @Override
            public void close() throws IOException {
                is.close();
            }

            @Override
            public synchronized void mark(int readlimit) {
                is.mark(readlimit);
            }

            @Override
            public boolean markSupported() {
                return is.markSupported();
            }

            @Override
            public synchronized void reset() throws IOException {
                is.reset();
            }

            @Override
            public int read() throws IOException {
                bytesRead++;
                return is.read();
            }

        };

        // The decompressor wraps the counting stream, so bytesRead tracks compressed input,
        // matching bytesTotal from File.length.
        switch (compressFormat) {
            case GZ:
                return new GZIPInputStream(in);
            case XZ:
                return new XZInputStream(in);
            case NO_COMPRESSION:
                return in;
            default:
        }

        return null;
    }

    private enum COMPRESS_TYPE {
        GZ, XZ, NO_COMPRESSION
    }

    /**
     * Case-insensitive suffix match. For example, "Export.XML.XZ" gives XZ, while "export.xz.xml"
     * gives NO_COMPRESSION.
     */
    private static COMPRESS_TYPE getCompressType(String fileName) {
        COMPRESS_TYPE compressFormat = COMPRESS_TYPE.NO_COMPRESSION;
        String fileNameLowerCase = fileName.toLowerCase();
        for (Map.Entry<String, COMPRESS_TYPE> e : COMPRESS_TYPE_MAPPING.entrySet()) {
            if (fileNameLowerCase.endsWith(e.getKey())) {
                compressFormat = e.getValue();
                break;
            }
        }
        return compressFormat;
    }

    /**
     * Raw bytes consumed so far. The parser can read ahead in buffers, so this may be ahead of the
     * event being handled.
     */
    private long position() {
        return this.bytesRead;
    }
  
    /**
     * Stellt fest, ob ein Text n&auml;chstes Element ist
     *
     * @return boolean
     */
    public boolean hasText() {
        return streamReader.hasText();
    }

    @Override
    public void setProgressListener(final ProgressListener progressListener) {
        // Sets the minimum to 0 and, for files only, the maximum to bytesTotal, then reports the
        // current position at once. A listener attached mid-read therefore starts at the right
        // value.
        super.setProgressListener(progressListener);
        if (fileName != null) {
            setProgressListenersMax(bytesTotal);
        }
        setProgressListenersMin(0);
        updateProgressListener(position());
    }

    /**
     * faehrt den Scanner bis zum n&auml;chsten Start-Tag
     *
     * @throws XMLStreamException
     */
    public boolean toStartTag() throws XMLStreamException {
        // Does not advance when already on a start element. Returns false when no further start
        // element exists.
        while (!streamReader.isStartElement() && streamReader.hasNext()) {
            streamReader.next();
        }
        updateProgressListener(position());
        return streamReader.isStartElement();
    }

    /**
     * Pr&uuml;ft, ob das aktuelle Element ein Start-Tag ist
     *
     * @return boolean
     */
    public boolean isStartElement() {
        return streamReader.isStartElement();
    }

    /**
     * Pr&uuml;ft, ob der Inhalt des aktuellen Elements aus Text besteht
     *
     * @return boolean
     */
    public boolean isCharacters() {
        return streamReader.isCharacters();
    }

    /**
     * Gibt den Tag-Namen zur&uuml;ck
     *
     * @return String : Name des Tags
     */
    public String getName() {
        // Returns the local name only, without prefix. Returns null on text, comments and other
        // non-element events.
        if (streamReader.isStartElement() || streamReader.isEndElement()) {
            return streamReader.getLocalName();
        } else {
            return null;
        }
    }

    /**
     * geht zum n&auml;chsten Element
     *
     * @return einen int-Wert: zur Interpretation des Elements, s. modifizierter
     *         <code>nextToken</code>-Wert
     * @throws XMLStreamException
     */
    public int next() throws XMLStreamException {
        // Progress is reported before advancing, so it reflects the bytes consumed up to the
        // previous event.
        updateProgressListener(position());
        return streamReader.next();
    }

    /**
     * geht zum n&auml;chsten Element
     *
     * @return einen int-Wert: zur Interpretation des Elements, s. modifizierter
     *         <code>nextToken</code>-Wert
     * @throws XMLStreamException
     */
    public int nextTag() throws XMLStreamException {
        updateProgressListener(position());
        return streamReader.nextTag();
    }

    /**
     * Springt &uuml;ber den n&auml;chsten kompletten Block hinweg. Der Scanner
     * bleibt auf dem schlie&szlig;enden Tag des Blocks stehen.
     * Beginnt der Block mit einem schlie&szlig;en Tag oder Text oder ist es
     * das Ende des Dokuments so wird eine <code>Exception</code> geworfen
     *
     * @return der Token-Code des Element im dem der Scanner sich nach dem
     *         &Uuml;berspringen befindet
     * @throws XMLStreamException
     */
    public int skipTag() throws XMLStreamException {
        updateProgressListener(position());
        // Must start on a start element. For example, on <a><b/></a> the events are START b (level
        // 2), END b (1), END a (0); the loop stops on </a> and returns END_ELEMENT. An empty <a/>
        // takes one step.
        if (!streamReader.isStartElement()) {
            throw new XMLStreamException("Start-Element erwartet", streamReader.getLocation());
        }
        int level = 1;
        int event;
        do {
            event = streamReader.next();
            if (event == XMLStreamReader.START_ELEMENT) {
                level++;
            } else if (event == XMLStreamReader.END_ELEMENT) {
                level--;
            }
        } while (level > 0);
        return event;
    }

    /**
     * Returns the current Document position as a DOM {@link Element}.
     *
     * @return -- the current document position as a DOM {@link Element}
     * @throws XMLStreamException
     * @throws TransformerException
     * @throws TransformerConfigurationException
     */
    public Element getDOMElement() throws XMLStreamException, TransformerConfigurationException, TransformerException {
        updateProgressListener(position());

        try {
            // Fixes the current element's depth so the wrapper reports no events after its
            // matching end tag; without this the transformer would copy up to the end of the
            // document. markDOMLimit throws unless the reader is on a start element, which
            // StAXSource also requires.
            streamReader.markDOMLimit();

            DOMResult result = new DOMResult();
            StAXSource source = new StAXSource(streamReader);

            // the JDK-internal XSLTC factory is requested explicitly by class name
            TransformerFactory.newInstance("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl",
                    this.getClass().getClassLoader()).newTransformer().transform(source, result);

            // A DOMResult created without a node receives a new Document, whose root is the copied
            // element.
            return ((Document) result.getNode()).getDocumentElement();
        } finally {
            // Runs even when the transform fails. Otherwise hasNext, hasText and hasName would
            // stay false for all later reading.
            streamReader.resetDOMLimit();
        }
    }

    /**
     * Pr&uuml;ft, ob ein weiteres Element vorhanden ist.
     *
     * @return boolean : true, wenn ein n&auml;chstes Element vorhanden ist
     * @throws XMLStreamException
     */
    public boolean hasNext() throws XMLStreamException {
        return streamReader.hasNext();
    }

    /**
     * Liefert den Textinhalt des Elements, angefangen vom aktuellen
     * Start-Element bis zum entsprechendem End-Element.
     * Es kann also isStartElement == true sein. Sollte sich dort ein anderes
     * Start-Element befinden, kommt eine Exception. Sollte sich dort ein
     * End-Element befinden, wird ein leerer Text zur&uuml;ckgegeben.
     * Sonst wird der vollst&auml;ndige Text zur&uuml;ckgegeben.
     * Ein XML-Reader wird nach dem Aufruf genau auf dem End-Element stehen.
     *
     * @return String : der Text
     * @throws XMLStreamException
     */
    public String getElementText() throws XMLStreamException {
        updateProgressListener(position());
        // Leaves the reader on the element's end tag. The wrapper counts that end tag, so getLevel
        // stays consistent.
        String result = streamReader.getElementText();
        if (this.properties != null) {
            result = PropertyUtils.resolvePlaceHolder(this.properties, result);
        }
        return result;
    }

    public String getText() {
        updateProgressListener(position());
        // Unlike getElementData, this returns text with placeholders resolved.
        String result = streamReader.getText();
        if (this.properties != null) {
            result = PropertyUtils.resolvePlaceHolder(this.properties, result);
        }
        return result;
    }

    /**
     * Liefert alle Attribute des aktuellen Start-Tags, einschlie&szlig;lich
     * der Namespace-Deklarationen.
     *
     * @return XMLAttributes : die Attribute des aktuellen Start-Tags
     */
    public XMLAttributes getAttributes() {
        // Namespace declarations come first, named "xmlns" for the default namespace and "xmlns:p"
        // for prefix p. Their URIs are not placeholder-resolved.
        XMLAttributes newAttributes = new XMLAttributes();

        // --- add namespace definitions as attributes
        for (int i = 0; i < streamReader.getNamespaceCount(); i++) {
            String prefix = streamReader.getNamespacePrefix(i);
            String uri = streamReader.getNamespaceURI(i);
            prefix = null == prefix || "".equals(prefix) ? "xmlns" : "xmlns:" + prefix;
            newAttributes.addAttribute(prefix, uri);
        }

        // --- add attributes
        for (int i = 0; i < streamReader.getAttributeCount(); i++) {
            String uri = streamReader.getAttributeNamespace(i);
            String localname = streamReader.getAttributeLocalName(i);
            QName qname = streamReader.getAttributeName(i);
            // Builds the qualified name as written: "p:name" for a prefixed attribute, otherwise
            // the plain local name. QName reports a missing prefix as "" rather than null.
            String name = qname.getLocalPart();
            String prefix = qname.getPrefix();
            if (!prefix.equals("")) {
                name = prefix + ":" + name;
            }
            String value = streamReader.getAttributeValue(i);
            if (this.properties != null) {
                value = PropertyUtils.resolvePlaceHolder(this.properties, value);
            }
            newAttributes.addAttribute(uri, localname, name, streamReader.getAttributeType(i), value);
        }

        return newAttributes;
    }

    /**
     * Pr&uuml;ft, ob das aktuelle Element ein Entit&auml;tsende ist.
     * Es werden also Tags wie z.B. "/tagname" erkannt.
     *
     * @return boolean
     * @throws XMLStreamException
     */
    public boolean isEndElement() throws XMLStreamException {
        return streamReader.isEndElement();
    }

    /**
     * Pr&uuml;ft, ob das aktuelle Element Daten enth&auml;lt.
     *
     * @return boolean
     */
    public boolean isElementData() {
        return streamReader.isCharacters();
    }

    /**
     * Gibt den String zur&uuml;ck, der sich auf der aktuellen Tokenposition
     * befindet.
     *
     * @return String : Text an der aktuellen Tokenposition
     */
    public String getElementData() {
        // Returns the raw text, without the placeholder resolution that getText applies.
        return streamReader.getText();
    }

    public int getEventType() {
        return streamReader.getEventType();
    }

    /**
     * schlie&szlig;t den XML-Parser
     *
     * @throws IOException
     */
    public void close() throws IOException {
        try {
            // inputStream is non-null only for file and URL sources.
            if (inputStream != null) {
                inputStream.close();
            }
            streamReader.close();
        } catch (XMLStreamException e) {
            // The XMLStreamException is rethrown as an IOException carrying only its message.
            throw new IOException(e.getMessage());
        }
        if (fileName != null) {
            // Drives file progress to its maximum, even if the document was not read to the end.
            updateProgressListener(bytesTotal);
        }
    }

    /**
     * gibt den Dateinamen zur&uuml;ck
     *
     * @return den Dateinamen als String
     */
    public String getFileName() {
        return fileName;
    }

    @Override
    public ProgressListener getProgressListener() {
        return super.getProgressListener();
    }

    /**
     * Retrieves the current position
     *
     * @return Location object describing the current location of the parser.
     */
    public Location getLocation() {
        return streamReader.getLocation();
    }

    /**
     * reads a processing instruction
     *
     * @return the target and data components of the processing instruction.
     */
    public String[] getPI() {
        // Meaningful only on a PROCESSING_INSTRUCTION event. Index 0 holds the target and index 1
        // the data, the layout AbstractXMLWriter.processingInstruction expects.
        String[] data = new String[2];
        data[0] = streamReader.getPITarget();
        data[1] = streamReader.getPIData();
        return data;
    }

    /**
     * @return the encoding
     */
    public String getEncoding() {
        // Returns the encoding named in the XML declaration, or null when the declaration has
        // none. This is not the detected input encoding.
        return streamReader.getCharacterEncodingScheme();
    }

    public int getLevel() {
        // 0 before the root, 1 on the root start tag and its direct content, 0 again after the
        // root end tag, and -1 after close().
        return streamReader.getHierachieLevel();
    }

    // -------------------------------------------------------------------------
    // --- Subclasses
    // -------------------------------------------------------------------------

    /**
     * A wrapper of {@link XMLStreamReader} that let clients to track the
     * tree/hierachie level of the current element.
     *
     * @see XMLStreamReader
     */
    private static class HierarchicalXMLStreamReader implements XMLStreamReader {

        /**
         * Only next, nextTag and getElementText move the level; all other methods delegate
         * unchanged. Events read by calling the inner reader directly would leave the level wrong.
         */
        private final XMLStreamReader xmlStreamReader;
        /**
         * Incremented on each START_ELEMENT and decremented on each END_ELEMENT. On a start tag it
         * equals that element's depth; on its end tag it drops to the parent's depth.
         */
        private int hierachieLevel = 0;
        /**
         * -1 means no limit; otherwise it holds the level of the start element passed to
         * markDOMLimit.
         */
        private int domLimitLevel = -1;
        /**
         * Once true, hasNext, hasText and hasName return false until the limit is cleared.
         */
        private boolean domLimitReached = false;

        public HierarchicalXMLStreamReader(XMLStreamReader xmlStreamReader) {
            if (xmlStreamReader == null) {
                throw new IllegalArgumentException("XMLStreamReader must not be null");
            }
            this.xmlStreamReader = xmlStreamReader;
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getProperty(java.lang.String)
         */
        @Override
        public Object getProperty(String name) throws IllegalArgumentException {
            return xmlStreamReader.getProperty(name);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#next()
         */
        @Override
        public int next() throws XMLStreamException {
            int evt = xmlStreamReader.next();
            updateLevel(evt);
            return evt;
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#require(int, java.lang.String, java.lang.String)
         */
        @Override
        public void require(int type, String namespaceURI, String localName) throws XMLStreamException {
            xmlStreamReader.require(type, namespaceURI, localName);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getElementText()
         */
        @Override
        public String getElementText() throws XMLStreamException {
            // The inner getElementText moves to END_ELEMENT without going through next(), so that
            // end tag is counted here. Otherwise the level would stay one too high and a DOM limit
            // on this element would never trigger.
            int oldLevel = getHierachieLevel();
            String res = xmlStreamReader.getElementText();
            int newLevel = getHierachieLevel();
            int evt = getEventType();
            if (oldLevel == newLevel && evt == XMLStreamReader.END_ELEMENT) {
                updateLevel(evt);
            }
            return res;
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#nextTag()
         */
        @Override
        public int nextTag() throws XMLStreamException {
            int evt = xmlStreamReader.nextTag();
            updateLevel(evt);
            return evt;
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#hasNext()
         */
        @Override
        public boolean hasNext() throws XMLStreamException {
            // Returning false at the limit is what stops the transformer in getDOMElement at the
            // marked element's end tag.
            return !isDOMLimitReached() && xmlStreamReader.hasNext();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#close()
         */
        @Override
        public void close() throws XMLStreamException {
            xmlStreamReader.close();
            // -1 marks a closed reader for getLevel.
            hierachieLevel = -1;
            resetDOMLimit();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getNamespaceURI(java.lang.String)
         */
        @Override
        public String getNamespaceURI(String prefix) {
            return xmlStreamReader.getNamespaceURI(prefix);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#isStartElement()
         */
        @Override
        public boolean isStartElement() {
            return xmlStreamReader.isStartElement();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#isEndElement()
         */
        @Override
        public boolean isEndElement() {
            return xmlStreamReader.isEndElement();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#isCharacters()
         */
        @Override
        public boolean isCharacters() {
            return xmlStreamReader.isCharacters();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#isWhiteSpace()
         */
        @Override
        public boolean isWhiteSpace() {
            return xmlStreamReader.isWhiteSpace();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getAttributeValue(java.lang.String,
         * java.lang.String)
         */
        @Override
        public String getAttributeValue(String namespaceURI, String localName) {
            return xmlStreamReader.getAttributeValue(namespaceURI, localName);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getAttributeCount()
         */
        @Override
        public int getAttributeCount() {
            return xmlStreamReader.getAttributeCount();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getAttributeName(int)
         */
        @Override
        public QName getAttributeName(int index) {
            return xmlStreamReader.getAttributeName(index);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getAttributeNamespace(int)
         */
        @Override
        public String getAttributeNamespace(int index) {
            return xmlStreamReader.getAttributeNamespace(index);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getAttributeLocalName(int)
         */
        @Override
        public String getAttributeLocalName(int index) {
            return xmlStreamReader.getAttributeLocalName(index);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getAttributePrefix(int)
         */
        @Override
        public String getAttributePrefix(int index) {
            return xmlStreamReader.getAttributePrefix(index);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getAttributeType(int)
         */
        @Override
        public String getAttributeType(int index) {
            return xmlStreamReader.getAttributeType(index);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getAttributeValue(int)
         */
        @Override
        public String getAttributeValue(int index) {
            return xmlStreamReader.getAttributeValue(index);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#isAttributeSpecified(int)
         */
        @Override
        public boolean isAttributeSpecified(int index) {
            return xmlStreamReader.isAttributeSpecified(index);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getNamespaceCount()
         */
        @Override
        public int getNamespaceCount() {
            return xmlStreamReader.getNamespaceCount();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getNamespacePrefix(int)
         */
        @Override
        public String getNamespacePrefix(int index) {
            return xmlStreamReader.getNamespacePrefix(index);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getNamespaceURI(int)
         */
        @Override
        public String getNamespaceURI(int index) {
            return xmlStreamReader.getNamespaceURI(index);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getNamespaceContext()
         */
        @Override
        public NamespaceContext getNamespaceContext() {
            return xmlStreamReader.getNamespaceContext();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getEventType()
         */
        @Override
        public int getEventType() {
            return xmlStreamReader.getEventType();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getText()
         */
        @Override
        public String getText() {
            return xmlStreamReader.getText();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getTextCharacters()
         */
        @Override
        public char[] getTextCharacters() {
            return xmlStreamReader.getTextCharacters();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getTextCharacters(int, char[], int, int)
         */
        @Override
        public int getTextCharacters(int sourceStart, char[] target, int targetStart, int length)
                throws XMLStreamException {
            return xmlStreamReader.getTextCharacters(sourceStart, target, targetStart, length);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getTextStart()
         */
        @Override
        public int getTextStart() {
            return xmlStreamReader.getTextStart();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getTextLength()
         */
        @Override
        public int getTextLength() {
            return xmlStreamReader.getTextLength();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getEncoding()
         */
        @Override
        public String getEncoding() {
            return xmlStreamReader.getEncoding();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#hasText()
         */
        @Override
        public boolean hasText() {
            return !isDOMLimitReached() && xmlStreamReader.hasText();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getLocation()
         */
        @Override
        public Location getLocation() {
            return xmlStreamReader.getLocation();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getName()
         */
        @Override
        public QName getName() {
            return xmlStreamReader.getName();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getLocalName()
         */
        @Override
        public String getLocalName() {
            return xmlStreamReader.getLocalName();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#hasName()
         */
        @Override
        public boolean hasName() {
            return !isDOMLimitReached() && xmlStreamReader.hasName();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getNamespaceURI()
         */
        @Override
        public String getNamespaceURI() {
            return xmlStreamReader.getNamespaceURI();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getPrefix()
         */
        @Override
        public String getPrefix() {
            return xmlStreamReader.getPrefix();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getVersion()
         */
        @Override
        public String getVersion() {
            return xmlStreamReader.getVersion();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#isStandalone()
         */
        @Override
        public boolean isStandalone() {
            return xmlStreamReader.isStandalone();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#standaloneSet()
         */
        @Override
        public boolean standaloneSet() {
            return xmlStreamReader.standaloneSet();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getCharacterEncodingScheme()
         */
        @Override
        public String getCharacterEncodingScheme() {
            return xmlStreamReader.getCharacterEncodingScheme();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getPITarget()
         */
        @Override
        public String getPITarget() {
            return xmlStreamReader.getPITarget();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.xml.stream.XMLStreamReader#getPIData()
         */
        @Override
        public String getPIData() {
            return xmlStreamReader.getPIData();
        }

        public int getHierachieLevel() {
            return hierachieLevel;
        }

        /**
         * Stores the current level to act as a limit to any DOM transformations
         * during this {@link #next()} run.
         *
         * @throws XMLStreamException if the current event is no {@link XMLStreamReader#START_ELEMENT}
         */
        public void markDOMLimit() throws XMLStreamException {
            if (!isStartElement()) {
                throw new XMLStreamException("tried to set a DOM-mark at non-start element", getLocation());
            }
            // Level of the element now at its start tag. Its matching END_ELEMENT arrives while
            // the level still has this value.
            domLimitLevel = hierachieLevel;
            setDOMLimitReached(false);
        }

        /**
         * Removes the current limit so subsequent DOM transformations may overlap
         * the transformation initially called through {@link #markDOMLimit()}
         */
        public void resetDOMLimit() {
            domLimitLevel = -1;
            setDOMLimitReached(false);
        }

        /**
         * States, whether a DOM transformation reached the current limit. This
         * flag is reset on {@link #markDOMLimit()}, {@link #resetDOMLimit()} and
         * {@link #close()} calls.
         *
         * @return -- {@code true} if the current DOM transformation has reached the
         * limit
         */
        protected boolean isDOMLimitReached() {
            return domLimitReached;
        }

        private void setDOMLimitReached(boolean domLimitReached) {
            this.domLimitReached = domLimitReached;
        }

        private void updateLevel(int evt) {
            switch (evt) {
                case XMLStreamReader.END_ELEMENT:
                    // Checked before the decrement. For a limit at level 2, a nested end tag
                    // arrives at level 3 and does not trigger, while the marked element's end tag
                    // at level 2 does.
                    if (domLimitLevel >= 0 && domLimitLevel == hierachieLevel) {
                        setDOMLimitReached(true);
                    }
                    hierachieLevel--;
                    break;
                case XMLStreamReader.START_ELEMENT:
                    hierachieLevel++;
                    break;
            }
        }
    }

    public Properties getProperties() {
        return this.properties;
    }

    /**
     * This method is used to transform text nodes which might have place holders.
     *
     * @param properties the properties used for resolving the place holder
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
