/*
 * Loads XSD files from the schema folder next to this class on the classpath and recursively
 * copies the content of every xsd:include into the including document. The merged document is then
 * turned into validation sources, per-type child order tables, or an ElementType tree. The
 * synchronized getters build their results once and keep them in static fields shared by all
 * callers. getBigContainerSchema is the common entry point, and getSequenceInfos reads a document
 * it produced. getContainerSchemaInfo builds a tree from a given schema document, and main writes
 * the merged container schema to a file or to the log.
 */
package com.id.shared.app.epa;

import com.id.shared.FileUtils;
import com.id.shared.LogUtils;
import com.id.shared.app.util.CmdLineHelpParser;
import com.id.shared.app.util.XmlUtils;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helfer Klasse zum Zusammenführen der XSD Schemas der EPA zu einem einzigen Schema.
 */
public class ContainerSchema {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContainerSchema.class);

    /**
     * Tags are matched by their literal qualified name, so these checks only find declarations
     * written with the xsd prefix.
     */
    private static final String XSD_ELEMENT = "xsd:element";
    private static final String XSD = "xsd";
    private static final String TRUE = "true";
    
    /**
     * These caches are filled lazily, and each is assigned at most once by its synchronized
     * getter. The same instance is then handed to every caller, so a change made by one caller is
     * seen by all.
     */
    private static Source[] containerSchema = null;
    private static Source[] epaSchema = null;
    private static Map<String, SequenceInfo> sequenceInfos = null;

    /**
     * Builds the merged container.xsd, preferring the in_memory_ variant of each file where one
     * exists. It then renames the top-level Container element to EPA and wraps the document in a
     * one-element Source array.
     */
    public static synchronized Source[] getInMemoryEpaSchemaSources() {
        if(containerSchema == null) {
            List<Source> xsds = new ArrayList<>();
            Document document = getBigContainerSchema("container.xsd",false,true);

            Element root = document.getDocumentElement();
            if(root != null) {
                Node child = root.getFirstChild();
                // Only direct children of the root are checked, and the loop stops at the first
                // xsd:element named Container with type ContainerType; any other declaration keeps
                // its name.
                while(child != null) {
                    if(child.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element)child;
                        if(XSD_ELEMENT.equals(element.getTagName())) {
                            if("Container".equals(element.getAttributeNS(null, "name"))) {
                                if("ContainerType".equals(element.getAttributeNS(null, "type"))) {
                                    element.setAttributeNS(null,"name","EPA");
                                    break;
                                }
                            }
                        }
                    }
                    child = child.getNextSibling();
                }

            }

            xsds.add(new DOMSource(document));
            containerSchema = xsds.toArray(new Source[xsds.size()]);
        }

        return containerSchema;
    }
    
    public static synchronized Source[] getEpaSchemaSources() {
        if(epaSchema == null) {
            List<Source> xsds = new ArrayList<>();
            // Unlike the in-memory variant, this reads only the plain epa.xsd tree and leaves
            // element names unchanged.
            Document document = getBigContainerSchema("epa.xsd");
            xsds.add(new DOMSource(document));
            epaSchema = xsds.toArray(new Source[xsds.size()]);
        }

        return epaSchema;
    }

    public static Document getBigContainerSchema(final String container) {
        return getBigContainerSchema(container,false);
    }

    public static Document getBigContainerSchema(final String container, final boolean removeRequired) {
        return getBigContainerSchema(container, removeRequired, false);
    }

    /**
     * A new empty set per call marks the given file as the top-level schema. That decides whether
     * includes or top-level elements are stripped further down.
     */
    public static Document getBigContainerSchema(final String container, final boolean removeRequired, final boolean vdemInMemoryExtensions) {
        final Set<String> registeredSchemas = new HashSet<>();
        return getBigContainerSchema(container, registeredSchemas,removeRequired, vdemInMemoryExtensions);
    }

    /**
     * @return die Sequence informationen über das Schema
     */
    public static synchronized Map<String, SequenceInfo> getSequenceInfos() {
        if (sequenceInfos == null) {
            // Built from epa.xsd without the in_memory_ variants and without removing required ID
            // attributes.
            sequenceInfos = getSequenceInfos(getBigContainerSchema("epa.xsd"));
        }
        
        return sequenceInfos;
    }

    /**
     * @return die Reihenfolge der Elemente innerhalb des Schemas
     */
    public static Map<String, SequenceInfo> getSequenceInfos(final Document document) {
        // The // axis also picks up anonymous complex types; these have no name attribute, so they
        // are collected under the empty key, each one replacing the previous.
        final NodeList complexTypes = queryNodeList(document, "//xsd:complexType");

        final Map<String, Element> complexTypeMap = new HashMap<>();
        collectElementsByAttribute(complexTypes, complexTypeMap, "name");

        final Map<String, SequenceInfo> result = new ConcurrentHashMap<>();
        Iterator<Map.Entry<String, Element>> iterator = complexTypeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, Element> entry = iterator.next();
            Element ct = entry.getValue();
            
            // Abstrakte Typen werden übersprungen
            if (TRUE.equals(ct.getAttribute("abstract"))) {
                continue;
            }
            String elementName = entry.getKey();
            // The key drops one trailing Type, so a type StayType yields the key Stay, while a
            // name without that suffix is used unchanged.
            if (elementName.endsWith("Type")) {
                elementName = elementName.replaceAll("Type$", "");
            }

            final List<String> names = new ArrayList<>();

            // Walks from the type up through its bases, inserting each level's child names at the
            // front so base children come first. For example, if B has the sequence a, b and D
            // extends B with c, D gets a=1, b=2, c=3. Within one level, names from a direct
            // sequence end up before those from an extension sequence.
            do {
                collectAttributesBackward(
                    queryNodeList(ct, "xsd:complexContent/xsd:extension/xsd:sequence/xsd:element"), 
                    names);
                collectAttributesBackward(
                    queryNodeList(ct, "xsd:sequence/xsd:element"), 
                    names);
                NodeList nl = ct.getElementsByTagName("xsd:extension");
                // getElementsByTagName searches all descendants, so the walk continues only when
                // exactly one extension appears anywhere in the type and its base is a named
                // complex type in the map.
                if (nl.getLength() == 1) {
                    ct = complexTypeMap.get(((Element)nl.item(0)).getAttribute("base"));
                } else {
                    ct = null;
                }
            } while (ct != null);

            // A type without child elements gets null instead of an empty map.
            Map<String, Integer> orders = null;
            if (!names.isEmpty()) {
                orders = new LinkedHashMap<>();
                for (int i = 0; i < names.size(); i++) {
                    orders.put(names.get(i), i + 1);
                }
            }
            result.put(elementName, new SequenceInfo(elementName, orders));
        }

        // Besitzer von Typen, die sortiert werden müssen, ebenfalls markieren
        iterator = complexTypeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, Element> entry = iterator.next();
            final Element ct = entry.getValue();

            // Abstrakte Typen werden übersprungen
            if (TRUE.equals(ct.getAttribute("abstract"))) {
                continue;
            }
            String elementName = entry.getKey();
            if (elementName.endsWith("Type")) {
                elementName = elementName.replaceAll("Type$", "");
            }
            final SequenceInfo sequenceInfo = result.get(elementName);
            // Because orders is either null or holds at least one entry, this condition holds
            // exactly for types with two or more ordered children.
            if (sequenceInfo != null &&
                sequenceInfo.getOrders() != null &&
                sequenceInfo.getOrders().size() != 1 &&
                (sequenceInfo.isSortingRequired() ||
                 sequenceInfo.isDeeperSortingRequired())) {
                // Every type that lists this one as a child element is marked, and then their
                // owners in turn.
                setOwnersDeeperSortingRequired(result, elementName);
            }
        }

        return result;
    }

    /**
     * Inserts the names at index 0 from last to first, so they land before the existing entries
     * and in document order. A null list from a failed XPath query adds nothing.
     */
    protected static void collectAttributesBackward(final NodeList nodeList, final List<String> attributes) {
        if (nodeList == null) {
            return;
        }
        for (int i = nodeList.getLength() - 1; i >= 0; i--) {
            final Element e = (Element)nodeList.item(i);
            attributes.add(0, e.getAttribute("name"));
        }
    }

    /**
     * Keys each element by the given attribute. An element without that attribute is stored under
     * the empty string, and a later duplicate replaces an earlier one.
     */
    protected static void collectElementsByAttribute(
            final NodeList elements, final Map<String, Element> collected, final String by) {
        if (elements == null) {
            return;
        }
        for (int i = 0; i < elements.getLength(); i++) {
            final Element e = (Element)elements.item(i);
            collected.put(e.getAttribute(by), e);
        }
    }

    /**
     * Marks each entry whose order table contains elementName and recurses with that entry's own
     * name. For example, if Case lists Stay and Stay has two children, Case is marked, then every
     * type that lists Case.
     */
    private static void setOwnersDeeperSortingRequired(
            final Map<String, SequenceInfo> sequenceInfos, final String elementName) {
        final Iterator<Map.Entry<String, SequenceInfo>> iterator = sequenceInfos.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, SequenceInfo> entry = iterator.next();
            final SequenceInfo sequenceInfo = entry.getValue();
            // Entries already marked are skipped, which stops the recursion when ownership loops
            // back and avoids repeating work for an owner reached twice.
            if (sequenceInfo.getOrders() != null && sequenceInfo.getOrders().containsKey(elementName)
                    && !sequenceInfo.isDeeperSortingRequired()) {
                sequenceInfo.setDeeperSortingRequired(true);
                setOwnersDeeperSortingRequired(sequenceInfos, sequenceInfo.getElementName());
            }
        }  
    }


    /**
     * Compiles and evaluates the expression against the given node with the xsd prefix bound. On
     * an XPath error it logs and returns null, which every caller here treats as no matches.
     */
    private static NodeList queryNodeList(final Node node, final String xpathQuery) {
        try {
            XPathFactory factory = XPathFactory.newInstance();
            XPath xpath = factory.newXPath();
            xpath.setNamespaceContext(new SchemaNamespaceContext());
            XPathExpression expression = xpath.compile(xpathQuery);
            return (NodeList)expression.evaluate(node, XPathConstants.NODESET);
        } catch (XPathException e) {
            LOGGER.error("XPath-Fehler", e);
            return null;
        }
    }
    /**
     * Lädt ein XSD Schema und konvertiert die Inculde Elemente als Inline Einträge.
     * So bekommen wir eine einzige, flache Datei mit allen Strukturen des EPA.
     */
    private static Document getBigContainerSchema(String container, Set<String> registeredSchemas) {
        return getBigContainerSchema(container, registeredSchemas, false, false);
    }

    /**
     * Parses one schema file and appends the top-level content of each included file. The include
     * set is shared across the whole recursion, so a schemaLocation is inlined at most once per
     * top-level call. A missing resource raises IllegalStateException, and read or parse errors
     * are wrapped in RuntimeException.
     */
    private static Document getBigContainerSchema(String container, Set<String> registeredSchemas, final boolean removeRequired, final boolean vdemInMemoryExtensions) {
        try {
            DocumentBuilder builder = XmlUtils.getDocumentBuilder();
            URL urlToSchema = null;
            // A relative name given to Class.getResource resolves against this class's package, so
            // files are looked up in its schema folder. With the flag set, the in_memory_ variant
            // is tried first and the plain file is the fallback.
            if(vdemInMemoryExtensions) {
                urlToSchema = ContainerSchema.class.getResource("schema/in_memory_" + container);
            }
            if(urlToSchema == null) {
                urlToSchema = ContainerSchema.class.getResource("schema/" + container);
            }

            if (urlToSchema == null) {
                LOGGER.error(String.format("Error getting url for xsd '%s'!", container));
                throw new IllegalStateException(String.format("Error getting url fir  xsd '%s'!", container));
            }

            InputStream containerInputStream = urlToSchema.openStream();
            if (containerInputStream == null) {
                LOGGER.error(String.format("Error accessing xsd '%s'!", container));
                throw new IllegalStateException(String.format("Error accessing xsd '%s'!", container));
            }

            Document containerDoc;
            try (InputStream in = containerInputStream) {
                containerDoc = builder.parse(in);
            }

            // Both are live DOM lists, so nodes also reflects the children appended below.
            NodeList includesList = containerDoc.getElementsByTagName("xsd:include");
            NodeList nodes = containerDoc.getDocumentElement().getChildNodes();

            // Read before the loop adds locations, because only the outermost call starts with an
            // empty set.
            boolean setElement = registeredSchemas.isEmpty();

            // Suche nach Includes
            for (int i=0; i<includesList.getLength(); ++i) {
                Element includeElement = (Element) includesList.item(i);
                String location = includeElement.getAttribute("schemaLocation");

                // Locations are compared as written, so the same file reached by two different
                // paths would be inlined twice. Each location is resolved against the schema
                // folder, not against the including file.
                if(!registeredSchemas.contains(location)) {
                    registeredSchemas.add(location);

                    // Required ID attributes are handled once on the merged document at the top,
                    // so nested calls pass false while the in_memory_ choice is carried down.
                    Document includedSchema = getBigContainerSchema(location, registeredSchemas, false, vdemInMemoryExtensions);
                    NodeList includedNodes = includedSchema.getDocumentElement().getChildNodes();
                    for (int j=0; j<includedNodes.getLength();++j) {
                        Node node = includedNodes.item(j);
                        if(node.getNodeType() == Node.ELEMENT_NODE) {
                            Element ie = (Element)node;

                            // Includes of the nested file are not copied, because their content
                            // was already merged into it by the recursive call.
                            if(!"xsd:include".equals(ie.getTagName())) {
                                // Nur fertig gecleant und geparste Includes verwenden
                                includeElement = (Element) containerDoc.importNode(ie, true);
                                containerDoc.getDocumentElement().appendChild(includeElement);
                            }
                        }
                    }
                }
            }

            // Im obersten Schema werden die Includes entfernt, in eingebundenen Schemas die Top-Level-Elemente.
            if(setElement) {
                // Iterating backward keeps indexes valid while removals shrink the live list.
                for (int i=includesList.getLength()-1; i>=0; --i) {
                    Element includeElement = (Element) includesList.item(i);
                    includeElement.getParentNode().removeChild(includeElement);
                }
            } else {
                // Included files contribute only their types and other non-element declarations;
                // their top-level xsd:element declarations are dropped, so only the outermost
                // file's root elements remain.
                for (int i=nodes.getLength()-1; i>=0; --i) {
                    Node node = nodes.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element childEl = (Element) node;
                        if (childEl.getTagName().equals(XSD_ELEMENT)) {
                            childEl.getParentNode().removeChild(childEl);
                        }
                    }
                }
            }

            // Runs on the whole merged document, so it also covers attributes that came from
            // included files. Without use, the attribute falls back to the XSD default, optional.
            if (removeRequired) {
                Optional
                    .ofNullable(queryNodeList(containerDoc, "//xsd:attribute[@name='ID' and @use='required']"))
                    .ifPresent(nl -> {
                        for (int i = 0; i < nl.getLength(); i++) {
                            ((Element)nl.item(i)).removeAttribute("use");
                        }
                    });
            }
            return containerDoc;
        } catch (IOException | SAXException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds an ElementType tree rooted at ContainerType, named Container, or at EPAType, named
     * EPA, if ContainerType is absent. With neither present, an IllegalArgumentException is
     * thrown.
     */
    public static ElementType getContainerSchemaInfo(Document xsd) {

        Map<String, Element> complexTypes = new HashMap<>();
        NodeList complexTypeElements = xsd.getElementsByTagName("xsd:complexType");
        for(int i=0; i < complexTypeElements.getLength(); i++) {
            Element element = (Element)complexTypeElements.item(i);
            complexTypes.put(element.getAttribute("name"),element);
        }

        Element root = complexTypes.get("ContainerType");
        String rootName = "Container";
        if(root == null) {

            rootName = "EPA";
            root = complexTypes.get("EPAType");
        }
        if(root != null) {

            return getSchemaInfoRec(root,complexTypes, rootName, null);
        } else {
            throw new IllegalArgumentException("Not container root found in XSD schema.");
        }

    }

    /**
     * Creates the node for one complex type and recursively one child node per xsd:element found
     * in the type and its bases. A type whose single extension has the base SectionType is marked
     * virtual.
     */
    private static ElementType getSchemaInfoRec(Element complexType, Map<String, Element> complexTypes, String rootName, ElementType parent) {
        List<Element> children = new ArrayList<>();

        getComplexTypeChildrenRec(complexType, complexTypes, children);

        List<ElementType> childElementTypes = new ArrayList<>();
        boolean isVirtual = false;

        NodeList extensions = complexType.getElementsByTagName("xsd:extension");
        if(extensions.getLength() == 1) {
            isVirtual = "SectionType".equals(((Element)extensions.item(0)).getAttribute("base"));
        }

        // The still-empty list is handed to the node first so that the children built below can
        // use the node as their parent; the list is filled afterwards.
        ElementType childElementType = new ElementTypeImpl(rootName, childElementTypes, isVirtual, parent);

        for(int i=0; i<children.size();i++) {

            ElementType child = buildChildElementType(complexTypes, children.get(i), childElementType);
            // MetaInfo children are built, and must resolve, like any other child, but they are
            // left out of the tree.
            if(!"MetaInfo".equals(child.getTagName())) {
                childElementTypes.add(child);
            }
        }

        return childElementType;
    }

    /**
     * Adds the base type's elements before the type's own, recursing along the base chain. A base
     * not found in the map, such as a built-in type, ends the chain.
     */
    private static void getComplexTypeChildrenRec( Element complexType, Map<String, Element> complexTypes, List<Element> children) {

        NodeList extensions = complexType.getElementsByTagName("xsd:extension");
        if(extensions.getLength() == 1) {
            Element extension = (Element) extensions.item(0);

            Element baseComplexType = complexTypes.get(extension.getAttribute("base"));
            if(baseComplexType != null) {
                getComplexTypeChildrenRec(baseComplexType, complexTypes,children);
            }
        }

        // All descendant xsd:element tags are taken, including those inside nested groups or
        // anonymous types.
        NodeList childElements = complexType.getElementsByTagName("xsd:element");
        for(int i = 0; i< childElements.getLength(); i++) {

            children.add((Element)childElements.item(i));
        }
    }

    /**
     * The child node takes the element's name, while its children come from the named type. An
     * element without a type, or with a type that is not a named complex type, stops the whole
     * build with IllegalStateException.
     */
    private static ElementType buildChildElementType(Map<String, Element> complexTypes, Element schemaElement, ElementType parent) {

        String type = schemaElement.getAttribute("type");
        String name = schemaElement.getAttribute("name");

        Element childComplexType = complexTypes.get(type);
        if(childComplexType == null) {
            throw new IllegalStateException("No child complex type '" + type + "' found.");
        }

        ElementType child = getSchemaInfoRec(childComplexType, complexTypes,name, parent);

        return child;
    }

    /**
     * Command-line tool: -f/--file writes the merged container.xsd to that file, otherwise the
     * schema is logged at INFO level. -e/--external strips use='required' from ID attributes, and
     * errors are logged rather than rethrown.
     */
    public static void main(String[] args) {
        LogUtils.resetLoggers();
        LogUtils.addRootConsoleAppender(Level.INFO, "%d %5p - %m%n");

        CmdLineHelpParser cmdLineHelpParser = new CmdLineHelpParser();
        CmdLineParser.Option FILE = cmdLineHelpParser.addStringOption('f', "file");
        CmdLineParser.Option EXTERNAL = cmdLineHelpParser.addBooleanOption('e', "external");

        cmdLineHelpParser.addHelp(FILE, "Dateiname der Ausgabe-XSD-Dagtei");
        cmdLineHelpParser.addHelp(EXTERNAL, "Externes Schema?");

        try {
            cmdLineHelpParser.parse(args);

            Boolean external = (Boolean) cmdLineHelpParser.getOptionValue(EXTERNAL);
            if(external==null) {
                external = false;
            }

            Document schema = getBigContainerSchema("container.xsd", external);

            String outputFileName = (String)cmdLineHelpParser.getOptionValue(FILE);

            if(outputFileName==null) {
                if(schema!=null) {
                    LOGGER.info(EpaUtils.toString(null,null,schema.getDocumentElement()));
                }

            } else {

                String markupAsString = EpaUtils.toString(null,null,schema.getDocumentElement());
                FileUtils.writeStringToFile(new File(outputFileName),markupAsString);
            }

        } catch ( Exception e) {
            LOGGER.error("Fehler beim Erstellen des Schemas", e);
        }
    }

    /**
     * Binds only the xsd prefix to the XML Schema namespace so the XPath queries above can use it;
     * any other prefix resolves to no namespace.
     */
    private static class SchemaNamespaceContext implements NamespaceContext {
        @Override
        public String getNamespaceURI(final String prefix) {
            if (XSD.equals(prefix)) {
                return "http://www.w3.org/2001/XMLSchema";
            }
            return "";
        }

        @Override
        public String getPrefix(final String namespaceURI) {
            if (namespaceURI.equals("http://www.w3.org/2001/XMLSchema")) {
                return XSD;
            }
            return null;
        }

        @Override
        public Iterator getPrefixes(final String namespaceURI) {
            return null;
        }
    }

    /**
     * Child order of one non-abstract complex type, keyed by the type name without its Type
     * suffix.
     */
    public static final class SequenceInfo {
        private String elementName;
        /**
         * 1-based positions of child element names, with base type children first; null when the
         * type has no child elements.
         */
        private Map<String, Integer> orders;
        /**
         * Set by getSequenceInfos when a child type, directly or further down, needs sorting.
         */
        private boolean deeperSortingRequired;

        private SequenceInfo(final String elementName, final Map<String, Integer> orders) {
            this.elementName = elementName;
            this.orders = orders;
            this.deeperSortingRequired = false;
        }

        public String getElementName() {
            return elementName;
        }

        public Map<String, Integer> getOrders() {
            return orders;
        }

        public boolean isDeeperSortingRequired() {
            return deeperSortingRequired;
        }

        public void setDeeperSortingRequired(final boolean deeperSortingRequired) {
            this.deeperSortingRequired = deeperSortingRequired;
        }

        /**
         * True only with two or more children, since a single child has nothing to be ordered
         * against.
         */
        public boolean isSortingRequired() {
            return this.orders != null && this.orders.size() > 1;
        }
    }
}
