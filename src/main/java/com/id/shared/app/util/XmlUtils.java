package com.id.shared.app.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Predicate;

import javax.annotation.Nullable;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helper class for handling XML.
 */
public final class XmlUtils {

    private static final String EMPTY_STRING = "";

    private static final Logger LOGGER = LoggerFactory.getLogger(XmlUtils.class);

    private static final String ENCODING_UTF_8   = "UTF-8";
    public static final  String FORMAT_DATETIME  = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String WARN_ROOT_ELEMENT = "rootElement must not be null";
    private static final String WARN_TAG_NAME = "tagName must not be null or empty";

    private XmlUtils() {
        // private constructor for utility classes
    }

    /**
     * Handle document.getDocumentElement() == null
     */
    public static String toString(Document xmlDocument) {
        // A missing document or missing root element gives null, not an empty string.
        if (xmlDocument == null || xmlDocument.getDocumentElement() == null) {
            return null;
        }
        return toString(xmlDocument.getDocumentElement());
    }

    public static String toString(Element xmlElement) {
        StringWriter stringWriter = new StringWriter();
        new SimpleXmlSerializer(stringWriter).serialize(xmlElement);
        return stringWriter.toString();
    }

    /**
     * Creates a formatted line break XML document as a String.
     * <p>
     * The indentation is two spaces.
     *
     * @param xmlElement the XML element to transform
     * @return the formatted XML or if an error occurs the XML as an unformatted String
     */
    public static String prettyPrint(Element xmlElement) {
        return prettyPrint(xmlElement, 2);
    }

    /**
     * Creates a formatted line break XML document as a String.
     *
     * @param xmlElement the XML element to transform
     * @param indent the number of spaces used for an indentation
     * @return the formatted XML or if an error occurs the XML as an unformatted String
     */
    public static String prettyPrint(Element xmlElement, int indent) {
        // The JDK's own factory: "indent-number" is processor specific, and Saxon-HE, the default
        // factory on this class path, refuses it.
        TransformerFactory transformerFactory = TransformerFactory.newDefaultInstance();
        transformerFactory.setAttribute("indent-number", indent);
        // Empty strings allow no protocol, so the transformer loads no external DTD or stylesheet.
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, EMPTY_STRING);
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, EMPTY_STRING);
        return prettyPrint(xmlElement, transformerFactory);
    }

    /**
     * Creates a formatted line break XML document {@link String} based upon the given
     * {@link TransformerFactory}.
     * <p>
     * The indentation is the factory's "indent-number", as set by {@link #prettyPrint(Element, int)}.
     *
     * @param xmlElement the XML element to transform
     * @param transformerFactory the transformer factory to use
     * @return the formatted XML or if an error occurs the XML as an unformatted String
     */
    protected static String prettyPrint(Element xmlElement, TransformerFactory transformerFactory) {
        // Use a Transformer for output
        Transformer transformer;
        try {
            transformer = transformerFactory.newTransformer();
        } catch (TransformerConfigurationException e) {
            // Falls back to the unformatted serialization, so callers still get the XML text when
            // no transformer can be created.
            String detailedXml = toString(xmlElement);
            LOGGER.error("Element can't be pretty printed\n{}", detailedXml, e);
            return detailedXml;
        }

        transformer.setOutputProperty(OutputKeys.INDENT, "yes");

        // Prepare the output
        StreamResult result = new StreamResult(new StringWriter());

        // Prepare the input
        Source source = new DOMSource(xmlElement);

        try {
            transformer.transform(source, result);
        } catch (TransformerException e) {
            LOGGER.error("Element can't be transformed", e);
            // On a transform error the unformatted text is returned instead of partial output.
            return toString(xmlElement);
        }
        return result.getWriter().toString();
    }

    /**
     * Builds a DOM Document object from a raw XML string.
     *
     * @param xml the raw XML string
     * @return a correctly built DOM document or NULL if the raw string could not be processed
     */
    @Nullable
    public static Document asDocument(final String xml) {
        try {
            if (xml == null) {
                return null;
            }
            // Null input and unparsable input both give null, so callers cannot tell them apart.
            // Runtime errors from the parser are caught and logged too.
            return getDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (RuntimeException e) {
            LOGGER.error("Runtime exception", e);
        } catch (SAXException e) {
            LOGGER.error("SAX exception", e);
        } catch (IOException e) {
            LOGGER.error("IO exception", e);
        }
        return null;
    }

    /**
     * Builds a DOM Document object from a raw XML string.
     *
     * @param xml the raw XML string
     * @return a correctly built DOM Element object or NULL if the raw string could not be processed
     */
    public static Element asElement(final String xml) {
        Document document = asDocument(xml);
        // Null on both null input and parse failure, as in asDocument.
        return document == null ? null : document.getDocumentElement();
    }

    /**
     * Searches the XML 'rootElement' for tags matching the name given in the parameter 'tagName'.
     * The search is recursively performed on every tag within.
     *
     * @param rootElement XML element to be searched
     * @param tagName tag name to be searched
     * @return ArrayList with matching elements, or empty list in case of no match
     */
    public static List<Element> getElementsWithTagName(Element rootElement, String tagName) {
        if (rootElement == null) {
            throw new IllegalArgumentException(WARN_ROOT_ELEMENT);
        }
        if (tagName == null || tagName.length() == 0) {
            throw new IllegalArgumentException(WARN_TAG_NAME);
        }
        List<Element> result = new ArrayList<>();
        // getElementsByTagName matches descendants only, never rootElement itself. The "*" tag
        // name matches every element.
        NodeList nodeList = rootElement.getElementsByTagName(tagName);
        getElementsFromNodeList(result, nodeList);
        return result;
    }

    /**
     * Searches the NodeList and adds elements from this NodeList to the List.
     *
     * @param result initialized List to add the elements in
     * @param nodeList NodeList to check
     */
    public static void getElementsFromNodeList(List<Element> result, NodeList nodeList) {
        if (nodeList == null) {
            return;
        }
        // sift those elements from the node list
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node aNode = nodeList.item(i);
            // Non-element nodes are skipped, so the method also accepts node sets from XPath that
            // mix in text or attribute nodes.
            if (aNode.getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) aNode);
            }
        }
    }

    /**
     * Searches the NodeList and adds all elements from this NodeList to a list.
     */
    private static List<Element> getElementsFromNodeList(NodeList nodeList) {
        if (nodeList == null) {
            // Null input gives an immutable empty list. Any other input gives a new mutable list,
            // so callers must not add to the result without checking.
            return Collections.emptyList();
        }
        List<Element> result = new ArrayList<>();
        getElementsFromNodeList(result, nodeList);
        return result;
    }

    /**
     * Returns Elements specified by a qualified name to the element's children as a list.
     */
    public static List<Element> getElementsAsList(Element inputElem, String tagName) {
        if (inputElem == null) {
            return Collections.emptyList();
        }
        return getElementsFromNodeList(inputElem.getElementsByTagName(tagName));
    }

    /**
     * Searches the <b>immediate</b> children of the rootElement for tags matching the name
     * given in the parameter tagName (non-recursive).
     */
    public static List<Element> getChildrenWithTagName(Element rootElement, String tagName) {
        return getChildrenWithTagName(rootElement, tagName, false);
    }

    /**
     * Searches the children of the rootElement for tags matching the name given in the
     * parameter tagName.
     * @param recursive recursively get the children of the children
     */
    public static List<Element> getChildrenWithTagName(Element rootElement, String tagName, boolean recursive) {
        // The tag name is checked first, so an empty name fails even when rootElement is null.
        if (tagName == null || tagName.length() == 0) {
            throw new IllegalArgumentException(WARN_TAG_NAME);
        }
        return getChildrenWithTagName(rootElement, Collections.singleton(tagName), recursive);
    }

    /**
     * Searches the children of the rootElement for tags matching the names
     * given in the tagName Collection.
     * @param recursive recursively get the children of the children
     * @param tagNames tag names to be searched
     */
    public static List<Element> getChildrenWithTagName(Element rootElement, Collection<String> tagNames, boolean recursive) {
        if (rootElement == null) {
            throw new IllegalArgumentException(WARN_ROOT_ELEMENT);
        }
        if (tagNames == null || tagNames.isEmpty()) {
            throw new IllegalArgumentException(WARN_TAG_NAME);
        }
        List<Element> result = new ArrayList<>();
        Node child = rootElement.getFirstChild();
        while (child != null) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element) child;
                // A match is not searched further. With recursive set, "<r><a><a/></a></r>" and
                // tag "a" return only the outer "a".
                if (tagNames.contains(childElement.getTagName())) {
                    result.add(childElement);
                } else if (recursive) {
                    result.addAll(getChildrenWithTagName(childElement, tagNames, recursive));
                }
            }
            child = child.getNextSibling();
        }
        return result;
    }

    /**
     * Returns the value for the given attribute, or the {@code defaultValue} if it does not
     * have such an attribute or it has a {@code null} value or if node or attribute name is
     * {@code null}.
     */
    public static String getAttribute(Node node, String attribute, String defaultValue) {
        // getAttributes is null for nodes that are not elements, which then fall back to the
        // default.
        if (node != null && attribute != null && node.getAttributes() != null) {
            Node item = node.getAttributes().getNamedItem(attribute);
            if (item != null && item.getNodeValue() != null) {
                return item.getNodeValue();
            }
        }
        return defaultValue;
    }

    /**
     * Unlike getAttribute, this returns a converted value rather than the raw text, and
     * defaultValue only when the attribute is absent or has no value.
     */
    public static Boolean getBooleanAttribute(Node node, String attribute, Boolean defaultValue) {
        if (node != null && attribute != null && node.getAttributes() != null) {
            Node item = node.getAttributes().getNamedItem(attribute);
            if (item != null && item.getNodeValue() != null) {
                return BooleanConverter.convert(item.getNodeValue());
            }
        }
        return defaultValue;
    }

    /**
     * Allows to get a code block identifier.
     */
    @Nullable
    public static Long getLongId(final Node node, final String idPrefix) {
        String aId = getAttribute(node, "ID", null);
        if (aId == null) {
            return null;
        }

        // remove or replace the prefix
        if (idPrefix != null && aId.startsWith(idPrefix)) {
            // replace removes every occurrence of the prefix, not only the leading one. With
            // prefix "ab", "ab1ab" becomes "1".
            aId = aId.replace(idPrefix, "");
        }

        // if parsing fails we get null
        return TextUtils.getLongFromString(aId);
    }

    /**
     * Creates a new empty document with the configured {@code DocumentBuilder}.
     */
    public static Document newDocument() {
        return getDocumentBuilder().newDocument();
    }

    /**
     * One configured {@link DocumentBuilder} is kept per thread.
     */
    private static final ThreadLocal<DocumentBuilder> DOCUMENT_BUILDER = new ThreadLocal<>();

    /**
     * The builder is cached per thread because a DocumentBuilder must not be shared between
     * threads without synchronisation. Callers on one thread share the same instance.
     */
    public static DocumentBuilder getDocumentBuilder() {
        DocumentBuilder builder = DOCUMENT_BUILDER.get();
        if (builder == null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            try {
                // An empty string for the access attributes allows no protocol. Parsing fails on
                // an external DTD or schema reference instead of loading it.
                factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, EMPTY_STRING);
                factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, EMPTY_STRING);

                builder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                // Nothing is cached when this fails, so every later call on the thread tries again
                // and fails again.
                throw new IllegalStateException("Parser configuration error", e);
            }
            DOCUMENT_BUILDER.set(builder);
        }
        return builder;
    }

    /**
     * Gets all child elements.
     * @param elem element to be processed
     * @return List of all available child elements
     */
    public static List<Element> getChildElements(Element elem) {
        List<Element> result = new ArrayList<>();

        if (elem == null) {
            return result;
        }

        Node n = elem.getFirstChild();
        while (n != null) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) n);
            }
            n = n.getNextSibling();
        }
        return result;
    }

    /**
     * Gets first child element with matching node name.
     * @param elem parent element
     * @param nodeName search name
     * @return the filtered element or NULL
     */
    @Nullable
    public static Element getChildWithName(Element elem, String nodeName) {
        if (elem == null) {
            return null;
        }
        Node n = elem.getFirstChild();
        while (n != null) {
            // With namespace awareness, the node name is the qualified name, so a prefixed child
            // matches only when nodeName includes the same prefix.
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(nodeName)) {
                return (Element) n;
            }
            n = n.getNextSibling();
        }
        return null;
    }

    /**
     * Gets first parent with matching tag name.
     * @param rootElement child step to the tree
     * @param tagName tag name to be search
     * @return the filtered element or NULL
     */
    @Nullable
    public static Element getParentWithTagName(Element rootElement, String tagName) {
        if (rootElement == null) {
            throw new IllegalArgumentException(WARN_ROOT_ELEMENT);
        }
        if (tagName == null || tagName.length() == 0) {
            throw new IllegalArgumentException(WARN_TAG_NAME);
        }

        // Only ancestors are compared, never rootElement itself.
        Node parent = rootElement.getParentNode();

        // no parent? then we're root (DOCUMENT_NODE)
        if (parent == null || parent.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }

        // found parent?
        if (parent.getNodeName().equals(tagName)) {
            return (Element) parent;
        }

        // search again
        return getParentWithTagName((Element) parent, tagName);
    }

    /**
     * Sorts elements by the value of an attribute
     * @param list elements to be sorted
     * @param key attribute which should be used to sort
     */
    public static void sort(List<Element> list, String key) {
        list.sort((o1, o2) -> {
            // A missing attribute reads as an empty string, so such elements sort first, together
            // with null entries. The comparison is by String order, so "10" sorts before "9".
            String attOne = o1 != null ? o1.getAttribute(key) : EMPTY_STRING;
            String attTwo = o2 != null ? o2.getAttribute(key) : EMPTY_STRING;
            return attOne.compareTo(attTwo);
        });
    }

    /**
     * Calculates the position of a direct child of a parent element example:
     * <parent> <child name="alpha"/> <other name="beta"/> <other name="gamma">
     * <child name="delta"/> </other> </parent>
     * @param parent parent element to be processed
     * @param child child element to process
     * @return Position of a direct child element in upper parent element
     */
    public static int getElementPosition(Element parent, Element child) {
        // Counts only earlier element siblings with the same node name as the child. In the
        // example above, "alpha" gives 0 and "gamma" gives 1. "delta" is not a direct child, so it
        // gives -1.
        Node candidate = parent.getFirstChild();
        int position = 0;
        while (candidate != null) {
            if (candidate.getNodeType() == Node.ELEMENT_NODE) {
                if (candidate == child) {
                    return position;
                } else if (candidate.getNodeName().equals(child.getNodeName())) {
                    position++;
                }
            }
            candidate = candidate.getNextSibling();
        }
        return -1;
    }

    // #################################################################################################################
    // xpath

    public static Double getXpathNumber(XPath xpath, String xml, String xpathExpr) throws XPathExpressionException {
        // The XML string is parsed and the expression compiled again on every call. Repeated
        // queries on the same text parse it each time.
        return (Double) xpath.compile(xpathExpr).evaluate(parseForXpath(xml), XPathConstants.NUMBER);
    }

    public static Boolean getXpathBoolean(XPath xpath, String xml, String xpathExpr) throws XPathExpressionException {
        return (Boolean) xpath.compile(xpathExpr).evaluate(parseForXpath(xml), XPathConstants.BOOLEAN);
    }

    public static String getXpathString(XPath xpath, String xml, String xpathExpr) throws XPathExpressionException {
        return (String) xpath.compile(xpathExpr).evaluate(parseForXpath(xml), XPathConstants.STRING);
    }

    /**
     * @param relativePath !! just with a dot at the beginning, but not '/'<br>
     *            ".", ".name", ".//name" and not "//name" or "/name"; for this case you
     *            MUST pass your xml String into
     *            {@code String getXpathString(XPath xpath, String xml, String xpathExpr)}
     */
    public static String getXpathString(XPath xpath, Element element, String relativePath)
            throws XPathExpressionException {
        return xpath.evaluate(relativePath, element);
    }

    /**
     * This function works with relative pathes and not like "//name" or "/name"
     */
    public static Node getXpathNode(XPath xpath, Element element, String xpathExpr)
            throws XPathExpressionException {
        return (Node) xpath.compile(xpathExpr).evaluate(element, XPathConstants.NODE);
    }

    /**
     * This function works with relative pathes and not like "//name" or "/name"
     */
    public static List<Element> getXpathNodes(XPath xpath, Element element, String xpathExpr)
            throws XPathExpressionException {
        NodeList nodes = (NodeList) xpath.compile(xpathExpr).evaluate(element, XPathConstants.NODESET);
        return getElementsFromNodeList(nodes);
    }

    public static Node getXpathNode(XPath xpath, String xml, String xpathExpr)
            throws XPathExpressionException {
        return (Node) xpath.compile(xpathExpr).evaluate(parseForXpath(xml), XPathConstants.NODE);
    }

    /**
     * Evaluates the expression against the given raw XML string and returns the matching nodes.
     */
    public static NodeList getXpathNodeList(XPath xpath, String xml, String xpathExpr)
            throws XPathExpressionException {
        return (NodeList) xpath.compile(xpathExpr).evaluate(parseForXpath(xml), XPathConstants.NODESET);
    }

    /**
     * Returns the node values of all nodes matching the expression in the given raw XML string.
     */
    public static List<String> getXpathStringList(XPath xpath, String xml, String expression)
            throws XPathExpressionException {
        NodeList nodesList = (NodeList) xpath.compile(expression).evaluate(parseForXpath(xml), XPathConstants.NODESET);
        if (nodesList != null) {
            List<String> list = new ArrayList<>(nodesList.getLength());
            for (int i = 0; i < nodesList.getLength(); i++) {
                // getNodeValue is null for element nodes, so select text or attribute nodes (for
                // example "name/text()" or "@id") to get values.
                list.add(nodesList.item(i).getNodeValue());
            }
            return list;
        }
        return new ArrayList<>(0);
    }

    /**
     * This method works like {@code getXpathStringList(XPath xpath, String xml, String xpathExpr)}
     * but with relative pathes only.
     */
    public static List<String> getXpathStringList(XPath xpath, Element element, String relativePath)
            throws XPathExpressionException {
        NodeList nodesList = (NodeList) xpath.evaluate(relativePath, element, XPathConstants.NODESET);
        if (nodesList != null) {
            List<String> list = new ArrayList<>(nodesList.getLength());
            for (int i = 0; i < nodesList.getLength(); i++) {
                // getNodeValue is null for element nodes, so the relative path should select text
                // or attribute nodes.
                list.add(nodesList.item(i).getNodeValue());
            }
            return list;
        }
        return new ArrayList<>(0);
    }

    private static InputSource getInputSource(String xml) {
        return new InputSource(new StringReader(xml));
    }

    /**
     * Parses the raw XML with the configured builder, so external DTDs and entities are not resolved.
     */
    private static Document parseForXpath(String xml) throws XPathExpressionException {
        try {
            return getDocumentBuilder().parse(getInputSource(xml));
        } catch (SAXException | IOException e) {
            // Parse failures are wrapped so callers handle a single checked exception type for
            // both parsing and evaluation.
            throw new XPathExpressionException(e);
        }
    }

    // #################################################################################################################
    // with lambdas

    public static boolean nodeIsElement(Node node) {
        return node != null && node.getNodeType() == Node.ELEMENT_NODE;
    }

    public static Predicate<Element> elementHasTagNamePredicate(String tagName) {
        return element -> element.getTagName().equals(tagName);
    }

    public static List<Element> getChildrenWithPredicate(Element rootElement, Predicate<Element> predicate) {
        List<Element> result = new ArrayList<>();
        Node child = rootElement.getFirstChild();
        while (child != null) {
            if (nodeIsElement(child)) {
                Element childElement = (Element) child;
                if (predicate.test(childElement)) {
                    result.add(childElement);
                }
            }
            child = child.getNextSibling();
        }
        return result;
    }

    public static Optional<Element> getFirstChildWithPredicate(Element rootElement, Predicate<Element> predicate) {
        Node child = rootElement.getFirstChild();
        while (child != null) {
            if (nodeIsElement(child)) {
                Element childElement = (Element) child;
                if (predicate.test(childElement)) {
                    return Optional.of(childElement);
                }
            }
            child = child.getNextSibling();
        }
        return Optional.empty();
    }

    // #################################################################################################################
    // read processes

    @Nullable
    public static Element getAttributeOwner(Node attribute) {
        if (attribute == null || attribute.getNodeType() != Node.ATTRIBUTE_NODE) {
            return null;
        }
        Element owner;
        try {
            // The cast is guarded by the type check above. Any exception from the owner lookup is
            // logged at debug level and treated as "no owner".
            owner = ((Attr) attribute).getOwnerElement();
            if (owner == null || owner.getNodeType() != Node.ELEMENT_NODE) {
                return null;
            }
        } catch (Exception e) {
            LOGGER.debug("invalid node", e);
            return null;
        }
        return owner;
    }

    private static class PrettyPrintXMLStreamWriterHandler implements InvocationHandler {

        public PrettyPrintXMLStreamWriterHandler(XMLStreamWriter xmlStreamWriter, int indent) {
            this.target = xmlStreamWriter;
            // This holds the string for one level and is repeated depth times per line. A zero or
            // negative indent gives no spaces, but linefeeds are still written.
            this.indentChar = indent > 0 ? StringUtils.repeat(" ", indent) : EMPTY_STRING;
        }

        private static final String LINEFEED_CHAR = "\n";
        private final XMLStreamWriter target;
        private final String indentChar;
        /**
         * Keyed by depth, not by element. Each start element at a depth overwrites the flag left
         * by the previous sibling at that depth.
         */
        private final Map<Integer, Boolean> hasChildElement = new HashMap<>();
        private int depth = 0;

        /**
         * If this value is {@code true} it is assumed that the XMLStreamWriter has written
         * an XML declaration at the beginning of the document.
         */
        private boolean xmlDeclarationPresent = false;

        private void handleStartDocument() {
            // remember that an XML declaration has been written
            xmlDeclarationPresent = true;
        }

        /**
         * Marks the enclosing level as having a child so that its end tag goes on a new line, then
         * resets this level's flag. Worked example with indent 2 and no declaration: start "a"
         * writes nothing before it (depth 0 to 1), start "b" writes "\n" plus two spaces (depth 1
         * to 2), end "b" adds nothing, end "a" writes "\n" before it. The result is "<a>\n
         * <b></b>\n</a>".
         */
        private void handleStartElement() throws XMLStreamException {
            if (depth > 0) {
                hasChildElement.put(depth - 1, true);
            }
            hasChildElement.put(depth, false);

            // If the current element is the first element of the document and we
            // did not write an XML declaration at the beginning
            // we don't need to write a LINEFEED char
            if (depth != 0 || xmlDeclarationPresent) {
                target.writeCharacters(LINEFEED_CHAR);
            }

            // write the indent chars
            target.writeCharacters(StringUtils.repeat(indentChar, depth));
            depth++;
        }

        private void handleEndElement() throws XMLStreamException {
            // Depth is lowered first, so the lookup uses the depth the closing element was opened
            // at. A missing entry counts as "no child", so the end tag stays on the same line as
            // the start tag.
            depth--;
            // Boolean.TRUE.equals treats a missing map entry as false.
            if (Boolean.TRUE.equals(hasChildElement.get(depth))) {
                target.writeCharacters(LINEFEED_CHAR);
                target.writeCharacters(StringUtils.repeat(indentChar, depth));
            }
        }

        /**
         * An empty element gets no end call, so depth is not raised here. Otherwise every later
         * sibling would be indented one level too deep.
         */
        private void handleEmptyElement() throws XMLStreamException {
            if (depth > 0) {
                hasChildElement.put(depth - 1, true);
            }

            // If the current element is the first element of the document and we
            // did not write an XML declaration at the beginning
            // we don't need to write a LINEFEED char
            if (depth != 0 || xmlDeclarationPresent) {
                target.writeCharacters(LINEFEED_CHAR);
            }

            // write the indent chars
            target.writeCharacters(StringUtils.repeat(indentChar, depth));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "writeStartElement":
                    handleStartElement();
                    break;
                case "writeEndElement":
                    handleEndElement();
                    break;
                case "writeEmptyElement":
                    handleEmptyElement();
                    break;
                case "writeStartDocument":
                    handleStartDocument();
                    break;
                default:
                    break;
            }
            // The whitespace is written before the call is forwarded, so it lands ahead of the tag
            // that the call writes. Every other method goes straight to the target. The proxy then
            // returns whatever the target returned and rethrows whatever the target threw.
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    /**
     * Wrap an {@code XMLStreamWriter} with an PrettyPrintXMLStreamWriter.
     * <p>
     * <b>Note: the maintainer MUST call {@link XMLStreamWriter#close()} since this
     * operation does NOT auto close the stream!</b>
     *
     * @see XmlUtils#createXMLStreamWriter(int, Writer)
     * @see XmlUtils#createXMLStreamWriter(int, OutputStream, String)
     */
    private static XMLStreamWriter wrapWithPrettyPrintProxy(XMLStreamWriter streamWriter, int indent) {
        InvocationHandler handler = new PrettyPrintXMLStreamWriterHandler(streamWriter, indent);
        // The proxy implements only XMLStreamWriter, so it cannot be cast to the implementation
        // class of the wrapped writer.
        return (XMLStreamWriter) Proxy.newProxyInstance(XMLStreamWriter.class.getClassLoader(),
                new Class<?>[] { XMLStreamWriter.class }, handler);
    }

    /**
     * Create an {@link XMLStreamWriter} that writes pretty printed XML output to a {@link Writer}.
     *
     * @param writer the underlying {@code Writer}
     * @param indent the number of blanks at the beginning of a new line to prettify the XML
     * @return the new {@code XMLStreamWriter}
     * @throws XMLStreamException in case the XMLStreamWriter can't be initialized
     */
    public static XMLStreamWriter createXMLStreamWriter(int indent, Writer writer) throws XMLStreamException {
        return wrapWithPrettyPrintProxy(XMLOutputFactory.newInstance().createXMLStreamWriter(writer), indent);
    }

    /**
     * Create an {@link XMLStreamWriter} that writes pretty printed XML output to a {@link OutputStream}.
     *
     * @param out the underlying {@code OutputStream}
     * @param encoding the character encoding used
     * @param indent the number of blanks at the beginning of a new line to prettify the XML
     * @return the new {@code XMLStreamWriter}
     * @throws XMLStreamException in case the XMLStreamWriter can't be initialized
     */
    public static XMLStreamWriter createXMLStreamWriter(int indent, OutputStream out, String encoding)
            throws XMLStreamException {
        return wrapWithPrettyPrintProxy(XMLOutputFactory.newInstance().createXMLStreamWriter(out, encoding), indent);
    }

    public static boolean hasXPath(XPath xpath, Element element, String relativePath)
            throws XPathExpressionException {
        return !getXpathNodes(xpath, element, relativePath).isEmpty();
    }

    public static List<Element> convertNodeListToElementList(NodeList nodeList) {
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) nodeList.item(i));
            }
        }
        return result;
    }

    public static Properties getAttributes(Element element) {
        if (element == null) {
            return new Properties();
        }

        NamedNodeMap map = element.getAttributes();
        Properties properties = new Properties();

        for (int i = 0; i < map.getLength(); i++) {
            Node n = map.item(i);
            // Keys are qualified names. Namespace declarations such as xmlns attributes appear
            // here too.
            properties.put(n.getNodeName(), n.getNodeValue());
        }

        return properties;
    }
}
