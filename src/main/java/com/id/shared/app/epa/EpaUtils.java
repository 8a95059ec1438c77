package com.id.shared.app.epa;

import com.id.shared.FileProperties;
import com.id.shared.FileUtils;
import com.id.shared.app.util.DateUtils;
import com.id.shared.app.util.SimpleXmlSerializer;
import com.id.shared.app.util.TextUtils;
import com.id.shared.app.util.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressWarnings("UtilityClass")
public class EpaUtils {
  private final static String ATTRIBUTE_ID = "ID";
  private final static String ATTRIBUTE_DATE = "Date";
  private final static Logger logger = LoggerFactory.getLogger(EpaUtils.class);

  public static final String CONTAINER_PRETTY_PRINT_ENABLED = "container.pretty_print.enabled";

  public static Element getNewestCase(EPA epa) {
    final List<Element> cases = XmlUtils.getChildrenWithTagName(
        epa.getXML().getDocumentElement(), "Case", true);

    // Returns null when there is no Case.
    if (cases.isEmpty()) {
      return null;
    }

    // sort by admission date, the newest case is last
    XmlUtils.sort(cases, "AdmissionDateHospital");
    return cases.get(cases.size() - 1);
  }

  /**
   * Only Case children of the Patient directly under the root are returned. A missing document,
   * root or Patient gives an empty, unmodifiable list.
   */
  public static List<Element> getCases(EPA epa) {

    final Document document = epa.getXML();
    if (document == null || document.getDocumentElement() == null)
      return Collections.emptyList();

    final Element patient = XmlUtils.getChildWithName(document.getDocumentElement(),
        "Patient");
    if (patient == null)
      return Collections.emptyList();

    return XmlUtils.getChildrenWithTagName(patient,
        "Case");
  }

  /**
   * Create a set of ID values occurring in the specified DOM Document or subtree
   *
   * @param node the document (or node only)
   * @return a set of ID strings
   */
  public static Collection<String> collectIds(Node node) {
    // Elements with no ID or an empty ID are skipped, and an ID that repeats appears once.
    final HashSet<String> result = new HashSet<String>();

    doForEachElement(node, new Visitor() {
      @Override
      public boolean visitNode(Element element) {

        final String id = element.getAttribute(ATTRIBUTE_ID);
        if (!TextUtils.isEmpty(id))
          result.add(id);
        return true;
      }
    });

    return result;
  }

  public static Collection<Element> collectNodesWithId(Node node) {
    final HashSet<Element> result = new HashSet<Element>();

    doForEachElement(node, new Visitor() {
      @Override
      public boolean visitNode(Element element) {

        final String id = element.getAttribute(ATTRIBUTE_ID);
        if (!TextUtils.isEmpty(id))
          result.add(element);
        return true;
      }
    });

    return result;
  }

  public static Date getAttributeAsDate(Element node, String name) {
    // A missing attribute reads as "" and gives null; a date-only value is read as midnight.
    final String strDate = node.getAttribute(name);
    return parseXmlDateTime(strDate);
  }

  /**
   * Call {@code doForEachElement(element, visitor, 0)}.
   *
   * @param node
   * @param visitor
   * @see #doForEachElement(Element, Visitor, int)
   */
  public static void doForEachElement(Node node, Visitor visitor) {
    if (node == null)
      return;
    if (node.getNodeType() == Node.ELEMENT_NODE)
      doForEachElement((Element) node, visitor);
    else if (node.getNodeType() == Node.DOCUMENT_NODE) {
      final Document document = (Document) node;
      final Element documentElement = document.getDocumentElement();
      if (documentElement != null) {
        doForEachElement(documentElement, visitor);
      }
    }
  }

  /**
   * Call {@code doForEachElement(element, visitor, 0)}.
   *
   * @param element
   * @see #doForEachElement(Element, Visitor, int)
   */

  public static void doForEachElement(Element element, Visitor visitor) {
    doForEachElement(element, visitor, 0);
  }

  /**
   * This is a pre-order walk: the visitor sees a parent before its children. A false from
   * visitNode skips that element's descendants only; its siblings are still visited. The start
   * element is visited at depth 0.
   */
  private static void doForEachElement(Element element, Visitor visitor, int recursionDepth) {
    if (element == null)
      return;

    if (!visitor.visitNode(element, recursionDepth))
      return;

    Node child = element.getFirstChild();

    // The child list is fixed before any child is visited. Children the visitor detaches here are
    // still walked, and children it adds here are not.
    final List<Node> childNodeList = new ArrayList<Node>();
    while (child != null) {
      // safer, when traversal tree is modified (element removed?)
      childNodeList.add(child);
      child = child.getNextSibling();
    }

    for (Node node : childNodeList) {
      if (node instanceof Element) {
        doForEachElement((Element) node, visitor, recursionDepth + 1);
      }
    }
    return;
  }

  /**
   * Like {@code doForEachElement(Element, Visitor)}, but child nodes are visited before
   * parents.
   *
   * @param element
   * @param visitor
   * @return {@code true}, if the traversal completed normally (i.e. was not cancelled).
   */
  public static boolean doForEachElementDepthFirst(Element element, Visitor visitor) {
    return doForEachElementDepthFirst(element, visitor, 0);
  }

  private static boolean doForEachElementDepthFirst(Element element, Visitor visitor, int recursionDepth) {
    // A null start element also reports false, the same result as a cancelled walk.
    if (element == null)
      return false;

    // Children are visited before their parent. A false from any child subtree keeps this element
    // and all its ancestors from being visited and makes the call return false. The remaining
    // siblings are still walked, because &= does not short-circuit.
    boolean childrenVisited = true;
    if (element.hasChildNodes()) {
      Node child = element.getFirstChild();
      final List<Node> childNodeList = new ArrayList<Node>();
      while (child != null) {
        // safer, when traversal tree is modified (element removed?)
        childNodeList.add(child);
        child = child.getNextSibling();
      }

      for (Node node : childNodeList) {
        if (node instanceof Element) {
          childrenVisited &= doForEachElementDepthFirst((Element) node, visitor, recursionDepth + 1);
        }
      }
    }

    if (!childrenVisited)
      return false;

    return visitor.visitNode(element, recursionDepth);
  }

  /**
   * Convert the given node's subtree to a string. If the epa is given and checker is not {@code null},
   * then only those element for which {@code checker} returns can be read are included.
   *
   * @param epa
   * @param checker
   * @param element
   * @return
   */

  public static String toString(EPA epa, EpaAccessChecker checker, Element element) {
    return toString(epa, checker, element, true, false, null);
  }

  /**
   * Serializes element with the access filter and MetaInfo rule of EpaXmlSerializer. A failure is
   * logged, and whatever was written before it is returned, so the result can be partial or empty.
   */
  public static String toString(EPA epa,
                                EpaAccessChecker checker,
                                Element element,
                                boolean suppressMetaInfoNodes,
                                boolean omitXmlDeclaration,
                                String replaceTagName) {
    final StringWriter stringWriter = new StringWriter();

    final Properties props = new Properties();
    final String omitXmlDeclValue = omitXmlDeclaration ? "yes" : "no";
    props.setProperty("omit-xml-declaration", omitXmlDeclValue);
    // Indentation follows container.pretty_print.enabled, so the same element yields different
    // text when that setting changes.
    configurePrettyPrinting(props);

    SimpleXmlSerializer simpleXmlSerializer = new EpaXmlSerializer(stringWriter,
        props,
        replaceTagName,
        checker,
        epa,
        suppressMetaInfoNodes);
    try {
      simpleXmlSerializer.serialize(element);
    } catch (Exception ex) {
      logger.error(String.format("Error while serializing container '%s' to string.", epa.getID()), ex);
    }

    return stringWriter.toString();
  }

  /**
   * Parse a String in date format, e.g. 2000-01-25
   *
   * @param strDate date to parse
   * @return Date object, or {@code null} if an error occurred
   */
  public static Date parseXmlDate(String strDate) {

    if (TextUtils.isEmpty(strDate))
      return null;

    // The patterns are non-lenient, so an out-of-range field such as month 13 fails.
    // DateFormat.parse(String) stops once the pattern is satisfied and ignores trailing text. The
    // date-only pattern, tried first, therefore also accepts "2000-01-25T20:14:59" and returns
    // midnight of that day in the JVM default time zone.
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      dateFormat.setLenient(false);

      Date date = dateFormat.parse(strDate);
      return date;
    } catch (ParseException e) {
    }

    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      dateFormat.setLenient(false);

      Date date = dateFormat.parse(strDate);
      return date;
    } catch (ParseException e) {
    }

    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
      dateFormat.setLenient(false);

      Date date = dateFormat.parse(strDate);
      return date;
    } catch (ParseException e) {
    }


    return null;
  }

  /**
   * Parse a String in date format plus time, e.g. 2000-01-25T20:14:59
   *
   * @param strDate date to parse
   * @return Date object, or {@code null} if an error occurred
   */
  public static Date parseXmlDateTime(String strDate) {

    if (TextUtils.isEmpty(strDate))
      return null;

    // The full pattern comes first so that a time is kept. Because trailing text is ignored, it
    // also accepts "2000-01-25T20:14:59.123" and drops the milliseconds. A date-only value fails
    // the first two patterns and is read as midnight by the third. All results use the default
    // time zone.
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      dateFormat.setLenient(false);

      final Date date = dateFormat.parse(strDate);
      return date;
    } catch (ParseException e) {

    }

    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
      dateFormat.setLenient(false);

      final Date date = dateFormat.parse(strDate);
      return date;
    } catch (ParseException e) {

    }

    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      dateFormat.setLenient(false);

      Date date = dateFormat.parse(strDate);
      return date;
    } catch (ParseException e) {
    }

    return null;
  }

  /**
   * Parse a String in date format plus time, e.g. 2000-01-25T20:14:59
   *
   * @param strDate date to parse
   * @return LocalDateTime object, or {@code null} if an error occurred
   */
  public static LocalDateTime parseXmlLocalDateTime(String strDate) {

    if (TextUtils.isEmpty(strDate)) {
      return null;
    }

    LocalDateTime dateTime = null;

    // The input is routed by its length. "yyyy-MM-dd'T'HH:mm:ss" is 21 characters, minus the two
    // quote marks gives 19, matching "2000-01-25T20:14:59". Any length other than 19, 10 or 23
    // returns null without trying a pattern.
    if (strDate.length() == "yyyy-MM-dd'T'HH:mm:ss".length() - 2) {
      try {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        dateTime = LocalDateTime.parse(strDate, formatter);

      } catch (DateTimeParseException e) {
        // no valid date format in xml data
      }
    } else if (strDate.length() == "yyyy-MM-dd".length()) {
      try {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate date = LocalDate.parse(strDate, formatter);
        // A date-only value becomes midnight at the start of that day.
        dateTime = date.atStartOfDay();
      } catch (DateTimeParseException e) {
        // no valid date format in xml data
      }
    } else if (strDate.length() == "yyyy-MM-dd'T'HH:mm:ss.SSS".length() - 2) {
      // The millisecond pattern is 25 characters, minus two quotes gives 23, as in
      // "2000-01-25T20:14:59.123".
      try {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
        dateTime = LocalDateTime.parse(strDate, formatter);
      } catch (DateTimeParseException e) {
        // no valid date format in xml data
        return null;
      }
    }
    return dateTime;
  }

  /**
   * Parse a String in date format plus time, e.g. 2000-01-25T20:14:59
   *
   * @param strDate date to parse
   * @return LocalDate object, or {@code null} if an error occurred
   */
  public static LocalDate parseXmlLocalDate(String strDate) {
    LocalDateTime localDateTime = parseXmlLocalDateTime(strDate);
    if (localDateTime == null) {
      return null;
    }
    return localDateTime.toLocalDate();
  }

  /**
   * Parse a date string in the format yyyy-MM-dd'T'HH:mm:ss to date string in the format  yyyy-MM-dd
   * and time string in the format HH:mm:ss
   *
   * @param strDateTime the string to parse
   * @return String[] { date string - time string}
   */
  public static String[] splitXmlDateTime(String strDateTime) {
    if (strDateTime == null || strDateTime.length() == 0)
      return null;

    try {
      // This format stays lenient, so out-of-range fields roll over: "2000-01-32T10:00:00" yields
      // {"2000-02-01", "10:00:00"}. A date-only string fails the pattern and gives null.
      SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      Date date = dateTimeFormat.parse(strDateTime);
      dateTimeFormat.applyPattern("yyyy-MM-dd");
      String dateStr = dateTimeFormat.format(date);
      dateTimeFormat.applyPattern("HH:mm:ss");
      String time = dateTimeFormat.format(date);
      return new String[]{dateStr, time};
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Parse a string in time format, two versions
   *
   * @param strTime
   * @return null, if time string is not a valid time string
   */
  public static Date parseXmlTime(String strTime) {

    if (strTime == null || strTime.length() == 0)
      return null;

    // HH:mm:ss is tried first, then HH:mm, then a full date-time. For the first two, the result
    // falls on the epoch day in the default time zone, so only its time fields carry meaning.
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
      dateFormat.setLenient(false);

      return dateFormat.parse(strTime);
    } catch (ParseException e) {
      try {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setLenient(false);

        return dateFormat.parse(strTime);
      } catch (ParseException e2) {
        try {
          // fall back to a full date-time value
          SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
          dateFormat.setLenient(false);

          return dateFormat.parse(strTime);
        } catch (ParseException e3) {
          // do nothing
        }
      }
    }

    return null;
  }

  /**
   * Format a Date instance in yyyy-mm-dd format
   *
   * @param date
   * @return
   */
  public static String formatXmlDate(Date date) {
    if (date == null) {
      return null;
    }

    // yyyy-mm-dd
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
    return timeFormat.format(date);
  }

  /**
   * Format a LocalDate instance in yyyy-mm-dd format
   *
   * @param date
   * @return
   */
  public static String formatXmlDate(LocalDate date) {
    if (date == null) {
      return null;
    }

    return date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
  }

  /**
   * Format a date-time in format yyyy-mm-ddTHH:MM:SS
   *
   * @param date
   */
  public static String formatXmlDateTime(Date date) {
    if (date == null) {
      return null;
    }
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    return dateFormat.format(date);
  }

  /**
   * Format a date-time in format yyyy-mm-ddTHH:MM:SS
   *
   * @param date
   */
  public static String formatXmlDateTime(LocalDateTime date) {
    if (date == null) {
      return null;
    }

    return date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
  }

  /**
   * Format a time in format HH:MM:SS
   *
   * @param date
   */
  public static String formatXmlTime(Date date) {
    if (date == null) {
      return null;
    }
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
    return dateFormat.format(date);
  }

  /**
   * Convert the DOM Document or subtree to XML text
   *
   * @param document the document
   * @return the XML text
   */
  public static String toString(Document document) {
    // A null document, or one with no root element, gives "" rather than null.
    if (document == null)
      return "";

    if (document.getDocumentElement() == null)
      return "";

    return toString(document.getDocumentElement());
  }

  /**
   * Convert the DOM element subtree to XML text
   *
   * @param element
   * @return the XML text
   */
  public static String toString(Element element) {

    final StringWriter stringWriter = new StringWriter();

    final Properties props = new Properties();

    // Unlike the EPA variant, no checker or MetaInfo rule applies here, and serializer errors are
    // not caught.
    configurePrettyPrinting(props);
    new SimpleXmlSerializer(stringWriter, props).serialize(element);

    return stringWriter.toString();

  }

  private static void configurePrettyPrinting(Properties props) {
    if (isPrettyPrint()) {
      props.setProperty("indent", "yes");
      // When indenting is on, each nesting level is indented by two spaces.
      props.setProperty("{http://xml.apache.org/xalan}indent-amount", "2");
    } else {
      props.setProperty("indent", "no");
    }
  }

  /**
   * Parse String XML fragment and return Element, or {@code null} if parsing fails
   *
   * @param strXML element XML
   * @return element
   */

  public static Element toXmlElement(String strXML) {
    return toXmlElement(strXML, XmlUtils.getDocumentBuilder());
  }

  /**
   * Parse String XML fragment and return Element, or {@code null} if parsing fails
   *
   * @param strXML element XML
   * @return element
   */

  public static Element toXmlElement(String strXML, DocumentBuilder docBuilder) {

    try {
      // The returned element stays owned by the parsed document; inserting it into another
      // document needs importNode or adoptNode first.
      Document doc = docBuilder.parse(new InputSource(new StringReader(strXML)));
      if (doc == null || doc.getDocumentElement() == null)
        return null;

      return doc.getDocumentElement();
    } catch (SAXException e) {
      return null;

    } catch (IOException e) {
      return null;
    }
  }

  public static void removeIds(Element element) {
    doForEachElement(element, new Visitor() {
      @Override
      public boolean visitNode(Element element) {
        final String idAttribute = "ID";
        if (element.hasAttribute(idAttribute))
          element.removeAttribute(idAttribute);

        return true;
      }
    });

  }

  /**
   * Return value of subelement, such as <code>&lt;Case&gt;&lt;Age&gt;40&lt/Age&gt;&lt;/Case&gt;</code>
   * <p/>
   * Using a dot notation, attributes of subelements, e.g. <code>&lt;Case&gt;&lt;Age Uri="http://..." &gt;40&lt/Age&gt;&lt;/Case&gt;</code>
   * can be read. The attribute "Uri" can be retrieved using the path "Age.Uri". Using the path
   * "Age/" will return the body of the Age element.
   *
   * @param epa     the epa
   * @param nodeId  the parent node
   * @param strPath path of subelement. Dot notation is used to access attribute Uri of subelement Age : "Age.Uri"
   * @return value, or {@code null} if not found
   */
  public static String getAttribute(EPA epa,
                                    String nodeId,
                                    String strPath) {
    // Dot splitting keeps empty parts, so "Age." looks up an attribute named "" and returns null.
    // Every part but the last selects the first child element with that name at its level, and a
    // missing level gives null.
    final String[] pathElements = strPath.split("\\.", -1);
    if (pathElements.length > 1) {
      // process sequence nested elements

      Node node = epa.getNode(nodeId);
      if (node == null)
        return null;

      for (int j = 0; j < pathElements.length - 1; j++) {
        boolean bContinue = false;

        for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
          if (childNode.getNodeType() != Node.ELEMENT_NODE)
            continue;

          if (childNode.getNodeName().equals(pathElements[j])) {
            node = childNode;
            bContinue = true;
            break;
          }
        }

        if (!bContinue)
          return null;
      }

      String attribute = pathElements[pathElements.length - 1];

      // A trailing "/" on the last part returns the text of the first descendant with that tag at
      // any depth, not only a direct child. When there is none, the lookup falls through to an
      // attribute of the same name.
      if (attribute.endsWith("/")) {

        attribute = attribute.substring(0, attribute.length() - 1);

        // return child's value
        final NodeList nodeList = ((Element) node).getElementsByTagName(attribute);
        if (nodeList.getLength() > 0) {
          Element child = (Element) nodeList.item(0);

          return child.getTextContent();
        }
      }

      final Node namedNode = node.getAttributes().getNamedItem(attribute);
      if (namedNode != null) {
        return namedNode.getNodeValue();
      }
      return null;
    } else {
      // For a single-part path, "/" gives the node's own text and "Name/" the text of its first
      // descendant named Name. Anything else is passed to epa.getAttribute.
      if ("/".equals(strPath)) {
        Element node = (Element) epa.getNode(nodeId);
        if (node != null)
          return node.getTextContent();
        else
          return null;

      } else if (strPath.endsWith("/")) {
        Node parent = epa.getNode(nodeId);
        if (parent != null) {
          strPath = strPath.substring(0, strPath.length() - 1);
          // return child's value
          final NodeList nodeList = ((Element) parent).getElementsByTagName(strPath);
          if (nodeList.getLength() > 0) {
            Element child = (Element) nodeList.item(0);

            return child.getTextContent();
          }
        }
      } else {
        return epa.getAttribute(nodeId, strPath);
      }
    }
    return null;
  }

  /**
   * Writes strValue into an attribute, or into the text of the node, that newPath names below
   * nodeId, creating missing intermediate elements. The value is written directly in these cases:
   * the target is empty; bIgnoreAutoValue is set; or its AttributeInfo or NodeInfo marks it
   * AutoValue="true" and its Date is not newer than the container's auto-value date, a date test
   * that forceAutoValue skips. Otherwise a differing value is stored as a ConflictInfo for the
   * current auto-value source, and the existing value is kept.
   */
  public static void setAttribute(EPA epa,
                                  String nodeId,
                                  String newPath,
                                  String strValue,
                                  boolean bIgnoreAutoValue,
                                  int index,
                                  boolean forceAutoValue) {

    if (epa.isMarkedDeleted(nodeId))
      return;

    // remove trailing "/" which actually indicates setting the text node value directly
    if (newPath.endsWith("/")) {
      // The split below uses limit -1, so a trailing empty part survives. "Age/" becomes "Age."
      // and splits into ["Age", ""]; the empty last part means the text of Age is written rather
      // than an attribute. A bare "/" becomes "." and then "", which writes the text of the nodeId
      // element itself.
      newPath = newPath.substring(0, newPath.length() - 1) + ".";
    }
    // "." actually means the node itself
    if (".".equals(newPath)) {
      newPath = "";
    }

    // the path may be hierarchical, e.g. "Age.Uri"
    final String[] pathElements = newPath.split("\\.", -1);

    // ----- parse node path -----

    Node currentNode = epa.getNode(nodeId);
    if (currentNode == null)
      return;

    // idPathPart is the ID of the element found or created one step earlier, and a missing element
    // is appended under it.
    String idPathPart = null; // ID of the deepest inner node in the path that exists
    // traverse node hierarchy in epa by matching each node name in xml tree, creating nodes that do not occur yet
    for (int i = 0; i < pathElements.length - 1; i++) { // we want to create all elements except for the attribute along the path, so -1
      idPathPart = ((Element) currentNode).getAttribute(EpaUtils.ATTRIBUTE_ID);
      boolean bFoundChild = false;
      for (Node childNode = currentNode.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
        if (childNode.getNodeType() != Node.ELEMENT_NODE)
          continue;

        if (childNode.getNodeName().equals(pathElements[i])) {
          bFoundChild = true;
          currentNode = childNode;
          break;
        }
      }
      if (!bFoundChild) {
        // nodes in hierarchy do not exists yet - create them
        final String childXML = String.format("<%s/>", pathElements[i]);
        currentNode = epa.addNode(idPathPart, childXML);
      }
    }

    // ----- create index-th node if necessary

    if ((index > 0) && (pathElements.length >= 2)) {
      // there is more than one node with this name in the hierarchy
      int curNumNodes = 0;

      // For index n > 0, the element reached by the path counts as number 0, and the n-th
      // following sibling with the same name is used; index 2 picks the third Age. If there are
      // fewer such siblings, new ones are appended under idPathPart until the count reaches index.
      // index is ignored for a path without an element part.
      Node childNode = currentNode;
      do {
        childNode = childNode.getNextSibling();

        if (childNode != null) {
          if ((childNode.getNodeType() == Node.ELEMENT_NODE)) {
            if (childNode.getNodeName().equals(currentNode.getNodeName())) {
              curNumNodes++;
              currentNode = childNode;
              if (curNumNodes == index)
                break;
            }
          }
        }
      } while (childNode != null);

      while (curNumNodes < index) {
        final String childXML = String.format("<%s/>", pathElements[pathElements.length - 2]);
        currentNode = epa.addNode(idPathPart, childXML);
        curNumNodes++;
      }
    }

    // ----- add new xml node or attribute

    Node idAttribute = currentNode.getAttributes().getNamedItem("ID");
    // Nothing is written when the target element has no ID attribute, because every change below
    // goes through epa calls keyed by ID.
    if (idAttribute != null) {
      // The meta-info and auto-value modes are saved here and restored at the end of this block.
      final boolean bSavedMetaInfoMode = epa.isMetaInfoMode();
      final boolean bSavedAutoValueMode = epa.isAutoValueMode();
      epa.setMetaInfoMode(true);
      epa.setAutoValueMode(true);
      epa.setBatchMode(true);

      Element metaInfo = null;
      final String strAttributeName = pathElements[pathElements.length - 1];
      metaInfo = epa.findMetaInfoNode(currentNode);
      if (strAttributeName.length() > 0) {
        boolean isAutoValue = false;
        if (metaInfo != null) {
          Element child = epa.findAttributeInfo(strAttributeName, metaInfo);
          if (child != null) {
            if (child.hasAttribute("AutoValue")) {
              isAutoValue = child.getAttribute("AutoValue").equals("true");
              if (isAutoValue) {
                final String strAutoValueDate = epa.getAutoValueDate();
                final String strDate = child.getAttribute("Date");
                if (strAutoValueDate != null && strDate != null) {
                  // Dates compare as strings through compareXmlDates. An auto value recorded at or
                  // before the incoming auto-value date may be overwritten.
                  isAutoValue = forceAutoValue || (compareXmlDates(strAutoValueDate, strDate) >= 0);
                } else {
                  isAutoValue = true;
                }
              }
            }
          }
        }
        boolean isModified = false;

        if (!isAutoValue) {
          final Node attribute = currentNode.getAttributes().getNamedItem(strAttributeName);
          // An absent or empty attribute counts as free to fill, so a first value always lands
          // directly.
          if (attribute == null || attribute.getNodeValue().length() == 0) {
            isAutoValue = true;
          } else {
            isModified = !attribute.getNodeValue().equals(strValue);
          }
        }
        if (isAutoValue || bIgnoreAutoValue) {
          epa.setAttribute(idAttribute.getNodeValue(), strAttributeName, strValue);
          // A direct write settles any earlier conflict, so this source's ConflictInfo is deleted.
          if (metaInfo != null) { // remove conflict info of this source
            Element child = epa.findAttributeInfo(strAttributeName, metaInfo);
            if (child != null) {
              String strSource = epa.getAutoValueSource();
              if (strSource != null && !"".equals(strSource)) {
                Element conflictInfo = null;
                for (Node another = child.getFirstChild(); another != null; another = another.getNextSibling()) {
                  if (another.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                  Element e = (Element) another;
                  if (e.getTagName().equals("ConflictInfo") &&
                      strSource.equals(e.getAttribute("Source"))) {
                    conflictInfo = e;
                    break;
                  }
                }
                if (conflictInfo != null) {
                  epa.deleteNode(conflictInfo.getAttribute("ID"));
                }
              }
            }
          }
        } else if (isModified) {
          // A MetaInfo, and an AttributeInfo with AutoValue="false", are created on demand to hold
          // the conflicting value. Only one ConflictInfo per source is kept; a repeated conflict
          // replaces its text.
          if (metaInfo == null) {
            metaInfo = (Element) epa.addNode(idAttribute.getNodeValue(), String.format("<%s/>", "MetaInfo"));
          }
          if (metaInfo != null) {
            Element child = epa.findAttributeInfo(strAttributeName, metaInfo);
            if (child == null) {
              child = (Element) epa.addNode(metaInfo.getAttribute("ID"), String.format("<%s AutoValue=\"false\" Name=\"%s\"/>",
                  "AttributeInfo", strAttributeName));
            }
            if (child != null) {
              String strSource = epa.getAutoValueSource();
              if (strSource != null && !"".equals(strSource)) {
                Element conflictInfo = null;
                for (Node another = child.getFirstChild(); another != null; another = another.getNextSibling()) {
                  if (another.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                  Element e = (Element) another;
                  if (e.getTagName().equals("ConflictInfo") &&
                      strSource.equals(e.getAttribute("Source"))) {
                    conflictInfo = e;
                    break;
                  }
                }
                if (conflictInfo == null) {
                  epa.updateNode(String.format("<%s ID=\"%s\"><%s Source=\"%s\">%s</%s></%s>",
                      child.getTagName(), child.getAttribute("ID"),
                      "ConflictInfo",
                      strSource, TextUtils.makeXMLConform(strValue), "ConflictInfo",
                      child.getTagName())
                  );
                } else {
                  epa.updateNode(String.format("<%s ID=\"%s\">%s</%s>",
                      conflictInfo.getTagName(), conflictInfo.getAttribute("ID"),
                      TextUtils.makeXMLConform(strValue), conflictInfo.getTagName())
                  );
                }
              }
            }
          }
        } // isModified
      } else { // strAttributeName is empty - we write to the node itself
        // With an empty attribute name, the element's first text child is the current value. The
        // same rules apply, with NodeInfo in place of AttributeInfo.
        final String strUUID = ((Element) currentNode).getAttribute("ID");
        boolean isAutoValue = false;
        if (metaInfo != null) {
          Element elem = epa.findNodeInfo(metaInfo);
          if (elem != null) {
            if (elem.hasAttribute("AutoValue")) {
              isAutoValue = elem.getAttribute("AutoValue").equals("true");
              if (isAutoValue) {
                final String strAutoValueDate = epa.getAutoValueDate();
                final String strDate = elem.getAttribute("Date");
                if (strAutoValueDate != null && strDate != null) {
                  isAutoValue = forceAutoValue || compareXmlDates(strAutoValueDate, strDate) >= 0;
                } else {
                  isAutoValue = true;
                }
              }
            }
          }
        }
        String attributeValue = null;
        if (!isAutoValue) {
          Node child = null;
          for (child = currentNode.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE) {
              attributeValue = child.getNodeValue();
              break;
            }
          }
          isAutoValue = attributeValue == null || attributeValue.length() == 0;
        }
        boolean isModified = false;
        if (!isAutoValue) {
          isModified = !attributeValue.equals(strValue);
        }

        if (isAutoValue || bIgnoreAutoValue) {
          // add element text
          epa.updateNode(String.format("<%s ID=\"%s\">%s</%s>",
              currentNode.getNodeName(), strUUID,
              TextUtils.makeXMLConform(strValue), currentNode.getNodeName())
          );
          // remove conflict info of this source, if exists
          if (metaInfo != null) {
            Element elem = epa.findNodeInfo(metaInfo);
            if (elem != null) {
              String strSource = epa.getAutoValueSource();
              if (strSource != null && !"".equals(strSource)) {
                Element conflictInfo = null;
                for (Node another = elem.getFirstChild(); another != null; another = another.getNextSibling()) {
                  if (another.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                  Element e = (Element) another;
                  if (e.getTagName().equals("ConflictInfo") && strSource.equals(e.getAttribute("Source"))) {
                    conflictInfo = e;
                    break;
                  }
                }
                if (conflictInfo != null) {
                  epa.deleteNode(conflictInfo.getAttribute("ID"));
                }
              }
            }
          }
        } else if (isModified) {
          if (metaInfo == null) {
            metaInfo = (Element) epa.addNode(idAttribute.getNodeValue(), String.format("<%s/>", "MetaInfo"));
          }
          if (metaInfo != null) {
            Element elem = epa.findNodeInfo(metaInfo);
            if (elem == null) {
              elem = (Element) epa.addNode(metaInfo.getAttribute("ID"), String.format("<%s AutoValue=\"false\"/>", "NodeInfo"));
            }
            if (elem != null) {
              String strSource = epa.getAutoValueSource();
              if (strSource != null && !"".equals(strSource)) {
                Element conflictInfo = null;
                for (Node another = elem.getFirstChild(); another != null; another = another.getNextSibling()) {
                  if (another.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                  final Element element = (Element) another;
                  if (element.getTagName().equals("ConflictInfo") && (strSource.equals(element.getAttribute("Source")))) {
                    conflictInfo = element;
                    break;
                  }
                }
                if (conflictInfo == null) {
                  epa.updateNode(String.format("<%s ID=\"%s\"><%s Source=\"%s\">%s</%s></%s>",
                      elem.getTagName(), elem.getAttribute("ID"),
                      "ConflictInfo",
                      strSource, TextUtils.makeXMLConform(strValue), "ConflictInfo",
                      elem.getTagName())
                  );
                } else {
                  epa.updateNode(String.format("<%s ID=\"%s\">%s</%s>",
                      conflictInfo.getTagName(), conflictInfo.getAttribute("ID"),
                      TextUtils.makeXMLConform(strValue), conflictInfo.getTagName())
                  );
                }
              }
            }
          }
        }
      }
      epa.setMetaInfoMode(bSavedMetaInfoMode);
      epa.setAutoValueMode(bSavedAutoValueMode);
    }
  }

  public static int compareXmlDates(String strDate1, String strDate2) {
    // Both values are cut to 19 characters, which drops any fraction of a second. So
    // "2000-01-25T20:14:59.123" and "2000-01-25T20:14:59" compare equal. The comparison is plain
    // string order, which follows time order only because the ISO layout has fixed widths. A
    // 10-character date-only value sorts before every time on the same day.
    if (strDate1.length() > 19) {
      strDate1 = strDate1.substring(0, 19);
    }
    if (strDate2.length() > 19) {
      strDate2 = strDate2.substring(0, 19);
    }
    return strDate1.compareTo(strDate2);
  }

  public static void deleteAutoValueSource(final EPA epa, final String strNodeId) {
    deleteAutoValueSource(epa, strNodeId, (Set<String>) null);
  }

  public static void deleteAutoValueSource(final EPA epa, final String strNodeId, Set<String> webNodes) {
    final Document xml = epa.getXML();
    final Element root = xml.getDocumentElement();
    if (root == null)
      return;

    deleteAutoValueSource(epa, root, strNodeId, webNodes);
  }

  public static void deleteAutoValueSource(final EPA epa,
                                           final Element node,
                                           final String strNodeId) {
    deleteAutoValueSource(epa, node, strNodeId, null);
  }

  /**
   * Undoes every auto value taken from source strNodeId in the subtree under node. The
   * AttributeInfo or NodeInfo loses its Source and its AutoValue flag, the value it controlled is
   * cleared, and that source's ConflictInfo is removed. When webNodes is given, the IDs of
   * web-form elements holding cleared attributes are added to it.
   */
  public static void deleteAutoValueSource(final EPA epa,
                                           final Element node,
                                           final String strNodeId,
                                           final Set<String> webNodes) {

    // Events stay off for the whole walk, and the previous setting is restored in finally even if
    // a change throws.
    boolean isFireEventSaved = epa.isFireEvents();
    try {
      epa.setBatchMode(true);
      epa.setFireEvents(false);
      doForEachElement(node, new Visitor() {
        @Override
        public boolean visitNode(Element element) {

          String strParentElementId = element.getAttribute("ID");
          // An element marked deleted is skipped together with its whole subtree.
          if (strParentElementId != null && epa.isMarkedDeleted(strParentElementId))
            return false;

          // element is a MetaInfo, and its parent owns the attributes or text that the infos
          // describe. Returning false below keeps the walk out of the MetaInfo's children, which
          // are handled here.
          if (element.getTagName().equals("MetaInfo")) {
            for (Node child : XmlUtils.getChildElements(element)) {

              Element elem = (Element) child;
              if (!elem.getTagName().equals("AttributeInfo") &&
                  !elem.getTagName().equals("NodeInfo"))
                continue;

              // Only infos with AutoValue="true" from this source are reset. The ConflictInfo
              // cleanup further down runs for every AttributeInfo and NodeInfo, reset or not.
              if ("true".equals(elem.getAttribute("AutoValue")) && strNodeId.equals(elem.getAttribute("Source"))) {

                String strParentId = elem.getAttribute(EpaUtils.ATTRIBUTE_ID);
                if (strParentId != null) {
                  epa.setAttribute(strParentId, "Source", "");
                  epa.setAttribute(strParentId, "AutoValue", "false");

                  Node parent = element.getParentNode();
                  if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE) {
                    Element parentElement = (Element) parent;
                    if (elem.getTagName().equals("AttributeInfo")) {
                      if (elem.hasAttribute("Name")) {
                        final Node elementParentNode = element.getParentNode();
                        // Valid on a Diagnosis or Procedure falls back to "false"; every other
                        // attribute is cleared to "".
                        if ("Valid".equals(elem.getAttribute("Name"))
                            && elementParentNode != null && elementParentNode.getNodeType() == Node.ELEMENT_NODE && (
                            "Diagnosis".equals(((Element) elementParentNode).getTagName()) || "Procedure".equals(((Element) elementParentNode).getTagName()))) {
                          epa.setAttribute(parentElement.getAttribute(ATTRIBUTE_ID), elem.getAttribute("Name"), "false");
                        } else {
                          epa.setAttribute(parentElement.getAttribute(ATTRIBUTE_ID), elem.getAttribute("Name"), "");
                        }

                        // collect the web forms affected by the reset
                        if (webNodes != null) {
                          // strParentElementId is the ID of the MetaInfo element itself, so the
                          // web form is found by walking up from there.
                          final Element metaInfoElm = (Element) epa.getNode(strParentElementId);
                          if (metaInfoElm != null) {
                            String webNodeId = getWebFormNodeId(metaInfoElm);
                            if (webNodeId != null) {
                              webNodes.add(webNodeId);
                            }
                          }
                        }
                      }
                    } else {
                      // For a NodeInfo, the owning element is rewritten as an empty element with
                      // the same tag and ID.
                      final String updateNode = String.format("<%s ID=\"%s\"></%s>", parentElement.getTagName(), parentElement.getAttribute("ID"), parentElement.getTagName());
                      epa.updateNode(updateNode);
                    }
                  }
                } else {
                  logger.warn("Element has no ID: " + epa.toString(null, elem));
                }
              }
              // getElementsByTagName also finds nested ConflictInfo elements. Only the first one
              // from this source is deleted, which matches the one-per-source rule that
              // setAttribute keeps.
              final NodeList nodeList = elem.getElementsByTagName("ConflictInfo");
              for (int i = 0; i < nodeList.getLength(); i++) {
                final Element conflictNode = (Element) nodeList.item(i);
                if (strNodeId.equals(conflictNode.getAttribute("Source"))) {
                  epa.deleteNode(conflictNode.getAttribute("ID"));
                  break;
                }
              }
            }
            return false;
          }
          return true;
        }
      });
    } finally {
      epa.setFireEvents(isFireEventSaved);
    }
  }

    /**
     * Walk up to the enclosing Case and return the ID of the element three levels below it,
     * if the path runs through Case/WebForms.
     */
    public static String getWebFormNodeId(Element parentElm) {
        // parents runs from parentElm up to and including the nearest Case, or up to the root when
        // there is no Case.
        List<Element> parents = new ArrayList<Element>();
        while(parentElm!=null) {
            parents.add(parentElm);
            if (parentElm.getTagName().equals("Case"))
                break;
            Node parent = parentElm.getParentNode();
            if (parent != null && parent.getNodeType() == Node.ELEMENT_NODE) {
                parentElm = (Element)parent;
            } else {
                parentElm = null;
            }
        }

        // For a chain Case/WebForms/A/B/..., index-1 is Case, index-2 is WebForms and index-4 is
        // B, two levels below WebForms; B's ID is returned. Fewer than four elements, or a chain
        // that does not end in Case/WebForms, gives null.
        if (parents.size() >= 4) {
            Element webformEle = null;
            Element webformsEle = null;
            Element caseEle = null;

            int index = parents.size();
            caseEle = parents.get(index-1);
            webformsEle = parents.get(index-2);
            webformEle = parents.get(index-4);

            if (caseEle.getTagName().equals("Case") && webformsEle.getTagName().equals("WebForms")) {
                return webformEle.getAttribute("ID");
            }
        }
        return null;
    }

  public static GetWebFormsNodeResult getWebFormsNode(EPA epa,
                                                       String naturalId,
                                                       Collection<String> nodeIds,
                                                       String webFormTag,
                                                       boolean write) {
    String caseId = null;
    boolean prevFireEvents = epa.isFireEvents();
    try {
      String webFormsId = null;

      // Without a naturalId, the case is found from a node only when exactly one node ID is
      // passed. With none or several, nothing is resolved here.
      if (naturalId == null || naturalId.length() == 0) {
        if (nodeIds != null && nodeIds.size() == 1) {
          final String id = nodeIds.iterator().next();
          final String strCase = getCaseForNode(epa, id);
          caseId = strCase;
          if (strCase != null && strCase.length() != 0) {
            webFormsId = epa.queryAttribute(String.format(".//Case[@ID=%s]/WebForms/@ID", toXPathLiteral(caseId)));
          }
        }
      }
      // find element with given naturalId
      if (!TextUtils.isEmpty(naturalId)) {
        // A non-empty naturalId replaces any WebForms ID found above. The case ID is taken from
        // NaturalID only when none was found yet.
        webFormsId = epa.queryAttribute(String.format(".//Case[@NaturalID=%s]/WebForms/@ID", toXPathLiteral(naturalId)));
        if (TextUtils.isEmpty(caseId)) {
          caseId = epa.queryAttribute(String.format(".//Case[@NaturalID=%s]/@ID", toXPathLiteral(naturalId)));
        }
      }

      if (write) {
        // Duplicate WebForms under the case are repaired before anything is added.
        checkDuplicateWebFormsNode(epa, caseId);
      }

      // webFormsId is missing -> create WebForms node under the case
      if (TextUtils.isEmpty(webFormsId)) {
        if (!TextUtils.isEmpty(caseId)) {
          if (write) {
            // Event firing stays off for the additions and is restored in finally.
            epa.setFireEvents(false);
            Element newElement = (Element) epa.addNode(caseId, "<WebForms/>");
            if (newElement != null)
              webFormsId = newElement.getAttribute("ID");
          }
        }
      }
      String webFormId = null;
      if (!TextUtils.isEmpty(webFormsId)) {
        // webFormsElement found, find child element matching tag
        final Element webFormsElement = (Element) epa.getNode(webFormsId);

        if (webFormsElement != null) {
          for (Node childNode = webFormsElement.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
            if (childNode.getNodeType() != Node.ELEMENT_NODE)
              continue;
            Element child = (Element) childNode;
            if (webFormTag.equals(child.getTagName())) {
              webFormId = child.getAttribute("ID");
              break;
            }
          }
        } else {
          // webFormsElement not found - may be the node is not in the case - the caller
          // must check if caseId matches the expected value
          webFormsId = null;
        }

        if (TextUtils.isEmpty(webFormId) && write && webFormsElement != null) {
          epa.setFireEvents(false);
          // The missing web-form element is created under WebForms, but its ID is not part of the
          // result.
          epa.addNode(webFormsId, String.format("<%s/>", webFormTag));
        }

      }
      // caseNodeId may be null or empty. webFormsNodeId is null when no WebForms exists and write
      // is false, or when its element could not be found.
      return new GetWebFormsNodeResult(webFormsId, caseId);

    } finally {
      epa.setFireEvents(prevFireEvents);
    }
  }

  /**
   * Render a value as an XPath 1.0 string literal.
   */
  private static String toXPathLiteral(String value) {
    // XPath 1.0 string literals have no escape syntax, so the value is wrapped in whichever quote
    // it lacks. A value holding both kinds is split at its double quotes and rejoined with concat.
    // For example a"b'c becomes concat("a", '"', "b'c").
    if (!value.contains("\"")) {
      return "\"" + value + "\"";
    }
    if (!value.contains("'")) {
      return "'" + value + "'";
    }
    final StringBuilder sb = new StringBuilder("concat(");
    final String[] parts = value.split("\"", -1);
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        sb.append(", '\"', ");
      }
      sb.append('"').append(parts[i]).append('"');
    }
    sb.append(')');
    return sb.toString();
  }

  /**
   * Repairs a case that holds more than one WebForms child by deleting the empty ones. If all are
   * empty, the first is kept. If more than one non-empty WebForms remains, IllegalStateException
   * is thrown after the deletions.
   */
  private static void checkDuplicateWebFormsNode(EPA epa, String caseId) {
    Element caseElement = (Element) epa.getNode(caseId);
    if (caseElement == null) {
      return;
    }

    List<Element> webFormsNodes = XmlUtils.getChildrenWithTagName(caseElement, "WebForms");
    if (webFormsNodes.size() <= 1) {
      return;
    }

    logger.error("Found duplicate webforms node. Repairing...");

    List<Element> nodesToDelete = new ArrayList<>();

    for (Element webFormsNode : webFormsNodes) {
      if (isEmptyWebFormsElement(webFormsNode)) {
        nodesToDelete.add(webFormsNode);
      }
    }

    if (nodesToDelete.size() == webFormsNodes.size()) {
      // do not delete all. Keep first one
      nodesToDelete.remove(0);
    }

    if (!nodesToDelete.isEmpty()) {
      // The backup is written before any deletion. A failed backup throws and leaves the container
      // unchanged.
      createBackupFileForContainer(epa);
      deleteNodes(epa, nodesToDelete);
    }

    int remainingCount = webFormsNodes.size() - nodesToDelete.size();
    if (remainingCount != 1) {
      throw new IllegalStateException("After deletion of duplicate webforms there are still multiple webforms nodes!");
    }
  }

  private static void deleteNodes(EPA epa, List<Element> nodesToDelete) {
    for (Element node : nodesToDelete) {
      String nodeId = node.getAttribute(ATTRIBUTE_ID);
      // Elements without an ID are skipped, because deletion goes by ID.
      if (!TextUtils.isEmpty(nodeId)) {
        logger.info("Deleting node '" + nodeId + "' ...");
        epa.deleteNode(nodeId);
      }
    }
  }

  /**
   * The backup goes to the Transfer directory (default "transfer"). Its name is the container ID,
   * an underscore, a 14-digit local timestamp and ".xml". Two repairs of one container within the
   * same second produce the same file name.
   */
  private static void createBackupFileForContainer(EPA epa) {
    String timeStamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    final String transferPath = FileProperties.current().getProperty("Transfer", "transfer");
    String fileName = transferPath + "/" + epa.getID() + "_" + timeStamp + ".xml";

    logger.info("Writing backup file '" + fileName + "' for container '" + epa.getID() + "'...");
    try {
      FileUtils.writeStringToFile(new File(fileName), epa.getData(), "UTF-8", false);
      logger.info("Done.");
    } catch (IOException e) {
      logger.error("Writing backup file '" + fileName + "' failed.");
      throw new IllegalStateException("Duplicate webform node found and repairing failed.");
    }
  }

  /**
   * A WebForms counts as empty when it has no children, or when every grandchild is a MetaInfo.
   * allMatch on an empty stream is true, so children that have no child elements of their own also
   * count as empty.
   */
  private static boolean isEmptyWebFormsElement(Element webFormsNode) {
    List<Element> childElements = XmlUtils.getChildElements(webFormsNode);
    if (childElements.isEmpty()) {
      return true;
    }
    return childElements.stream()
        .map(XmlUtils::getChildElements)
        .flatMap(List::stream)
        .map(Element::getTagName)
        .allMatch("MetaInfo"::equals);
  }

  public static String getCaseForNode(EPA epa, String nodeId) {
    final Element caseElement = getCaseElementForNode(epa, nodeId);
    if (caseElement == null)
      return null;

    return caseElement.getAttribute("ID");
  }

  public static Element getCaseElementForNode(EPA epa, String nodeId) {
    Node current = epa.getNode(nodeId);
    if (current == null)
      return null;

    // The node itself counts, so the ID of a Case returns that Case. Reaching the Document without
    // finding a Case gives null.
    while (current != null) {
      if (current.getNodeType() != Node.ELEMENT_NODE) {
        current = null;
      } else {
        if (current.getNodeName().equals("Case"))
          return (Element) current;

        current = current.getParentNode();
      }
    }
    return null;
  }

  public static String getPatientForNode(EPA epa, String nodeId) {
    Node current = epa.getNode(nodeId);

    // An unknown nodeId gives null, as does a node with no Patient ancestor.
    while (current != null) {
      if (current.getNodeType() != Node.ELEMENT_NODE)
        current = null;
      else {
        if (current.getNodeName().equals("Patient"))
          return ((Element) current).getAttribute("ID");

        current = current.getParentNode();
      }
    }

    return null;
  }

  public static String getHashValue(EPA epa, String strNodeId) {
    return getHashValue(epa, strNodeId, null);
  }

  /**
   * Compute a MD5 hash value for the XML string of the epa.
   *
   * @param epa        The epa
   * @param strNodeId  Id of the element to be converted to a text string
   * @param salt       Additional string that will be concatenated with the XML string before MD5 is computed
   * @return
   */

  public static String getHashValue(EPA epa, String strNodeId, String salt) {
    // The hash covers the serialized text without MetaInfo and without the XML declaration.
    // Changes to MetaInfo therefore leave it unchanged, while a change of the pretty-print setting
    // alters it. A null salt counts as "". Returns null when no element has strNodeId.
    String hash = null;
    final Element element = (Element) epa.getNode(strNodeId);
    if (element != null) {
      final String data = toString(epa, null, element, true, true, null);
      hash = TextUtils.md5(data + (salt != null ? salt : ""));
    }
    return hash;
  }

  /**
   * Check hash value for subelement of the epa.
   *
   * @param epa       The epa
   * @param strNodeId Id of the element to be converted to a text string
   * @param strHash   the hash value to compare to
   * @return
   */

  public static boolean checkHashValue(EPA epa, String strNodeId, String strHash) {
    return checkHashValue(epa, strNodeId, strHash, null);
  }

  /**
   * Check hash value for subelement of the epa. Compare with {@code strHash}.
   *
   * @param epa       The epa
   * @param strNodeId Id of the element to be converted to a text string
   * @param strHash   the hash value to compare to
   * @param salt      Additional string that will be concatenated with the XML string before MD5 is computed
   * @return
   */

  public static boolean checkHashValue(EPA epa, String strNodeId, String strHash,
                                       String salt) {
    boolean ok = false;
    // A null strHash, or a node that cannot be found, gives false.
    if (strHash != null) {
      final String strNewHash = getHashValue(epa, strNodeId, salt);
      ok = strHash.equals(strNewHash);
    }
    return ok;
  }

  public static void sortXml(final Element parent, final String... fromElementNames) {
    sortXml(parent, (Map<String, Comparator<String>>) null, fromElementNames);
  }

  public static void sortXml(final Element parent, Map<String, Comparator<String>> comparators,
                             final String... fromElementNames) {

    final String[] attributes = fromElementNames;
    // Without attribute names nothing happens, and the children stay as they are.
    if (attributes == null || attributes.length == 0) {
      return;
    }

    // copy child elements
    final List<Element> childElements = new ArrayList<>();
    // getChildNodes is live, so removing its last item shrinks it, and the loop ends once the
    // parent has no children left. Text, comment and other non-element children are removed here
    // and never put back.
    for (final NodeList nodes = parent.getChildNodes(); nodes.getLength() > 0; ) {
      final Node node = nodes.item(nodes.getLength() - 1);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        final Element childElement = (Element) node;
        childElements.add(childElement);
      }
      parent.removeChild(node);
    }

    // Collections.sort is stable, but the elements were collected last to first. Elements with
    // equal keys therefore end up in the reverse of their former document order. An absent
    // attribute reads as "" and, with the natural order, sorts first.
    Collections.sort(childElements, new Comparator<Element>() {
      @Override
      public int compare(final Element element1, final Element element2) {
        for (String attributeName : attributes) {
          final String value1 = element1.getAttribute(attributeName);
          final String value2 = element2.getAttribute(attributeName);
          final Comparator<String> comp = comparators != null ? comparators.get(attributeName) : null;
          // A comparator from the map applies only to its own attribute name; all other names use
          // String.compareTo.
          final int result = comp != null ? comp.compare(value1, value2) : value1.compareTo(value2);
          if (result != 0) {
            return result;
          }
        }
        return 0;
      }
    });

    // add sorted list
    for (final Element childElement : childElements) {
      parent.appendChild(childElement);
    }

  }

  /**
   * Call {@code Visitor.visitNode} for each element in the XML Document.
   */
  public static class Visitor {
    /**
     * Called for each Element visited.
     *
     * @param element
     * @return Returns {@code true} if visiting of siblings shall continue. If {@code false}, then the current Element must be the
     * last child in current branch of XML tree.
     */
    public boolean visitNode(Element element) {
      return true;
    }

    /**
     * Called for each Element visited.
     *
     * @param element
     * @param recursionDepth
     * @return Returns {@code true} if visiting of siblings shall continue. If {@code false}, then the current Element must be the
     * last child in current branch of XML tree.
     */
    public boolean visitNode(Element element, int recursionDepth) {
      // Override either overload. This variant delegates to the one-argument form, so the walks,
      // which always pass a depth, still reach an override of that form.
      return visitNode(element);
    }
  }

  /**
   * Only getTagName is replaced. getNodeName and every other call still report the wrapped
   * element, so the new name shows only where the serializer reads getTagName. cloneNode and the
   * navigation methods return unwrapped nodes.
   */
  private static class ElementWrapperWithCustomTagName implements Element {
    private final Element element;
    private final String tagName;

    public ElementWrapperWithCustomTagName(Element element, String tagName) {
      this.element = element;
      this.tagName = tagName;
    }

    @Override
    public Node appendChild(Node newChild) throws DOMException {
      return element.appendChild(newChild);
    }

    @Override
    public Node cloneNode(boolean deep) {
      return element.cloneNode(deep);
    }

    @Override
    public short compareDocumentPosition(Node other) throws DOMException {
      return element.compareDocumentPosition(other);
    }

    @Override
    public String getAttribute(String name) {
      return element.getAttribute(name);
    }

    @Override
    public Attr getAttributeNode(String name) {
      return element.getAttributeNode(name);
    }

    @Override
    public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
      return element.getAttributeNodeNS(namespaceURI, localName);
    }

    @Override
    public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
      return element.getAttributeNS(namespaceURI, localName);
    }

    @Override
    public NamedNodeMap getAttributes() {
      return element.getAttributes();
    }

    @Override
    public String getBaseURI() {
      return element.getBaseURI();
    }

    @Override
    public NodeList getChildNodes() {
      return element.getChildNodes();
    }

    @Override
    public NodeList getElementsByTagName(String name) {
      return element.getElementsByTagName(name);
    }

    @Override
    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException {
      return element.getElementsByTagNameNS(namespaceURI, localName);
    }

    @Override
    public Object getFeature(String feature, String version) {
      return element.getFeature(feature, version);
    }

    @Override
    public Node getFirstChild() {
      return element.getFirstChild();
    }

    @Override
    public Node getLastChild() {
      return element.getLastChild();
    }

    @Override
    public String getLocalName() {
      return element.getLocalName();
    }

    @Override
    public String getNamespaceURI() {
      return element.getNamespaceURI();
    }

    @Override
    public Node getNextSibling() {
      return element.getNextSibling();
    }

    @Override
    public String getNodeName() {
      return element.getNodeName();
    }

    @Override
    public short getNodeType() {
      return element.getNodeType();
    }

    @Override
    public String getNodeValue() throws DOMException {
      return element.getNodeValue();
    }

    @Override
    public void setNodeValue(String nodeValue) throws DOMException {
      element.setNodeValue(nodeValue);
    }

    @Override
    public Document getOwnerDocument() {
      return element.getOwnerDocument();
    }

    @Override
    public Node getParentNode() {
      return element.getParentNode();
    }

    @Override
    public String getPrefix() {
      return element.getPrefix();
    }

    @Override
    public void setPrefix(String prefix) throws DOMException {
      element.setPrefix(prefix);
    }

    @Override
    public Node getPreviousSibling() {
      return element.getPreviousSibling();
    }

    @Override
    public TypeInfo getSchemaTypeInfo() {
      return element.getSchemaTypeInfo();
    }

    @Override
    public String getTagName() {
      return tagName;
    }

    @Override
    public String getTextContent() throws DOMException {
      return element.getTextContent();
    }

    @Override
    public void setTextContent(String textContent) throws DOMException {
      element.setTextContent(textContent);
    }

    @Override
    public Object getUserData(String key) {
      return element.getUserData(key);
    }

    @Override
    public boolean hasAttribute(String name) {
      return element.hasAttribute(name);
    }

    @Override
    public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
      return element.hasAttributeNS(namespaceURI, localName);
    }

    @Override
    public boolean hasAttributes() {
      return element.hasAttributes();
    }

    @Override
    public boolean hasChildNodes() {
      return element.hasChildNodes();
    }

    @Override
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
      return element.insertBefore(newChild, refChild);
    }

    @Override
    public boolean isDefaultNamespace(String namespaceURI) {
      return element.isDefaultNamespace(namespaceURI);
    }

    @Override
    public boolean isEqualNode(Node arg) {
      return element.isEqualNode(arg);
    }

    @Override
    public boolean isSameNode(Node other) {
      return element.isSameNode(other);
    }

    @Override
    public boolean isSupported(String feature, String version) {
      return element.isSupported(feature, version);
    }

    @Override
    public String lookupNamespaceURI(String prefix) {
      return element.lookupNamespaceURI(prefix);
    }

    @Override
    public String lookupPrefix(String namespaceURI) {
      return element.lookupPrefix(namespaceURI);
    }

    @Override
    public void normalize() {
      element.normalize();
    }

    @Override
    public void removeAttribute(String name) throws DOMException {
      element.removeAttribute(name);
    }

    @Override
    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
      return element.removeAttributeNode(oldAttr);
    }

    @Override
    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
      element.removeAttributeNS(namespaceURI, localName);
    }

    @Override
    public Node removeChild(Node oldChild) throws DOMException {
      return element.removeChild(oldChild);
    }

    @Override
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
      return element.replaceChild(newChild, oldChild);
    }

    @Override
    public void setAttribute(String name, String value) throws DOMException {
      element.setAttribute(name, value);
    }

    @Override
    public Attr setAttributeNode(Attr newAttr) throws DOMException {
      return element.setAttributeNode(newAttr);
    }

    @Override
    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
      return element.setAttributeNodeNS(newAttr);
    }

    @Override
    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
      element.setAttributeNS(namespaceURI, qualifiedName, value);
    }

    @Override
    public void setIdAttribute(String name, boolean isId) throws DOMException {
      element.setIdAttribute(name, isId);
    }

    @Override
    public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
      element.setIdAttributeNode(idAttr, isId);
    }

    @Override
    public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
      element.setIdAttributeNS(namespaceURI, localName, isId);
    }

    @Override
    public Object setUserData(String key, Object data, UserDataHandler handler) {
      return element.setUserData(key, data, handler);
    }
  }

  /**
   * This serializer drops elements the access checker refuses and can rename the EPA root element.
   * A MetaInfo descendant is let through only if its parent was seen first, so elements must reach
   * serializeElement parent before child.
   */
  private static class EpaXmlSerializer extends SimpleXmlSerializer {
    private final String epaReplacement;
    private final EpaAccessChecker filter;
    private final EPA epa;
    private final Set<Node> allowAllChildren;
    private final boolean filterMetaInfo;

    public EpaXmlSerializer(Writer writer, Properties props, String replaceTagName, EpaAccessChecker filter, EPA epa, boolean filterMetaInfo) {
      super(writer, props);
      this.epaReplacement = replaceTagName;
      this.filter = filter;
      this.epa = epa;
      allowAllChildren = new HashSet<>();
      this.filterMetaInfo = filterMetaInfo;
    }

    private static boolean isMetaInfoNode(Element parentElement) {
      return parentElement.getTagName().equals("MetaInfo");
    }

    @Override
    protected void serializeElement(Element element) {
      if (checkEpaAccess(element)) {
        if (shouldReplaceContainerTagName(element)) {
          super.serializeElement(new ElementWrapperWithCustomTagName(element, epaReplacement));
        } else {
          super.serializeElement(element);
        }
      }
    }

    private boolean shouldReplaceContainerTagName(Element element) {
      return epaReplacement != null && element.getTagName().equals("EPA");
    }

    private boolean checkEpaAccess(Element element) {
      final boolean isMetaInfoNode = isMetaInfoNode(element);
      // With filterMetaInfo set, MetaInfo elements are rejected before the checker is asked.
      // Otherwise MetaInfo subtrees bypass the checker completely.
      if (filterMetaInfo) {
        if (isMetaInfoNode)
          return false;
      } else {

        // MetaInfo nodes and their descendants are always included
        if (checkIfMetaInfoOrDescendant(element, isMetaInfoNode))
          return true;
      }

      if (filter == null)
        return true;

      // 'R' asks the checker for read access.
      return filter.checkAccess(epa, element, EpaAccessChecker.OPERATION_READ);
    }

    private boolean checkIfMetaInfoOrDescendant(Element element, boolean isMetaInfoNode) {
      // allowAllChildren holds MetaInfo elements and everything accepted below them. A child is
      // matched by its parent being in the set.
      if (allowAllChildren.contains(element.getParentNode())) {
        allowAllChildren.add(element);
        return true;
      }

      if (isMetaInfoNode) {
        allowAllChildren.add(element);
        return true;
      }

      return false;
    }
  }

  /**
   * Do we need to check entries for security?
   *
   * @param element item to be checked
   * @return {@code true}, if item contains/is coded entries
   */
  public static boolean isContainerForCodedEntries(Element element) {
    if (element == null)
      return false;

    return "Treatments".equals(element.getTagName()) ||
        "Diagnoses".equals(element.getTagName()) ||
        "Procedures".equals(element.getTagName()) ||
        "Administrations".equals(element.getTagName()) ||
        "Prescriptions".equals(element.getTagName());
  }

  public static void removeMetaInfoNodes(Document document) {

    // Matches are collected first and removed only after the walk, so the tree does not change
    // while it is being walked. Returning false keeps the walk out of a MetaInfo's own children,
    // so a nested MetaInfo leaves together with its parent.
    final Set<Element> elements = new HashSet<>();

    doForEachElement(document.getDocumentElement(), new EpaUtils.Visitor() {
      @Override
      public boolean visitNode(Element element) {
        if ("MetaInfo".equals(element.getTagName())) {
          elements.add(element);
          return false;
        }
        return true;
      }
    });

    for (Element element : elements) {
      if (element.getParentNode() != null)
        element.getParentNode().removeChild(element);
    }

  }

  /**
   * Find an element with given ID recursively, starting at parent.
   *
   * @param parent the element to start with
   * @param id     the id to look for
   * @return {@code null} if no element with given ID could be found, the element otherwise
   */
  public static Element findElementWithId(Node parent, String id) {
    // check for start element itself
    if (parent.getNodeType() == Node.ELEMENT_NODE && id.equals(((Element) parent).getAttribute("ID")))
      return (Element) parent;

    // use a node finder for this kind of ID, if one is available
    EpaPerformanceUtils.NodeFinder nodeFinder = EpaPerformanceUtils.getNodeFinder(id);
    // A hit from the node finder is returned as it is. A miss, or a missing finder, falls back to
    // a full depth-first search that returns the first match in document order.
    if (nodeFinder != null) {
      Element node = nodeFinder.findById(parent, id);
      if (node != null)
        return node;
      logger.debug(String.format("No node finder hit for node '%s'.", id));
    } else if (id.contains("_") && !id.startsWith("Node_")) {
      logger.info("No node finder available for node '" + id + "'.");
    }

    return findElementWithIdRec(parent, id);
  }

  private static Element findElementWithIdRec(Node parent, String id) {
    // check for start element itself
    if (parent.getNodeType() == Node.ELEMENT_NODE && id.equals(((Element) parent).getAttribute("ID")))
      return (Element) parent;

    Node child = parent.getFirstChild();
    while (child != null) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        Element element = (Element) child;
        if (id.equals(element.getAttribute("ID")))
          return element;

        element = findElementWithIdRec(element, id);
        if (element != null)
          return element;
      }
      child = child.getNextSibling();
    }
    return null;
  }

  /**
   * Find an child element with specified tagname, starting at parent. Only direct children are
   * checked.
   *
   * @param parent the parent element to start at
   * @param name   the tagname of the element to look for
   * @return the first element with given tagname
   */
  public static Element findChildElementWithName(Node parent, String name) {
    Node child = parent.getFirstChild();
    while (child != null) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        Element element = (Element) child;
        if (name.equals(element.getTagName()))
          return element;
      }
      child = child.getNextSibling();
    }
    return null;
  }

  public static void removeElementsFromParent(List<Element> node) {
    removeElementsFromParent(node, null);
  }

  /**
   * Remove elements from their parent node.
   * <p/>
   * If {@code removedFromParents} is specified, the node-IDs of the removed elements and the node-IDs
   * of their parents are stored in the map.
   *
   * @param elements
   * @param removedFromParents map that is filled with removed nodes and their parent nodes
   */
  public static void removeElementsFromParent(List<Element> elements,
                                              Map<String, String> removedFromParents) {
    if (elements == null)
      throw new IllegalArgumentException("elements must not be null");

    for (Element element : elements) {
      // Elements whose parent is the Document, or that are already detached, are left in place and
      // not recorded. Map keys are element IDs, so duplicate IDs share one entry, and elements
      // without an ID are stored under "".
      if (element.getParentNode() != null &&
          element.getParentNode().getNodeType() == Node.ELEMENT_NODE) {
        if (removedFromParents != null) {
          removedFromParents.put(element.getAttribute("ID"),
              ((Element) element.getParentNode()).getAttribute("ID"));
        }
        element.getParentNode().removeChild(element);
      }
    }
  }

  /**
   * Return a copy of the element in which all 'ID' attributes are removed.
   *
   * @param element the element with or without Ids
   * @return the clone without Ids
   */
  public static Element cloneWithoutIds(Element element) {

    if (element == null)
      return null;

    // This is a deep clone. It has no parent but keeps the same owner document, and after
    // removeIds no element in it carries an ID.
    final Element result = (Element) element.cloneNode(true);

    removeIds(result);

    return result;
  }

  public static Element getCaseElementByNaturalId(EPA epa, String caseId) {
    // String.valueOf turns a null caseId into "null", which is then searched for as a NaturalID.
    return (Element) epa.queryNode(String.format("EPA/Patient/Case[@NaturalID=%s]", toXPathLiteral(String.valueOf(caseId))));
  }

  public static String getSessionId(EPA epa) {

    if (epa == null)
      return null;

    Document xml = epa.getXML();
    if (xml == null)
      return null;

    Element root = xml.getDocumentElement();
    if (root == null)
      return null;

    // A missing or empty SessionId gives null.
    String value = root.getAttribute("SessionId");
    return TextUtils.isEmpty(value) ? null : value;
  }

  /**
   * Restore the state of the element attributes at {@code date} using the changes stored in the Change history of
   * the element.
    *
   * @param element   The element to recover
   * @param date      The date at which to recover the element
   * @param whitelist Recover only the attributes that are named in this list. If {@code null}, all attributes will be
   *                  considered for recovery
   * @return The recovered element or {@code null} if the element cannot be recovered.
   */
  public static Element restoreElement(Element element, Date date, String... whitelist) {

    if (date == null || element == null)
      // if no date is specified, do not recover - return current state
      return element;

    final Date elementDate = DateUtils.parse(XmlUtils.getAttribute(element, ATTRIBUTE_DATE, null),
        "yyyy-MM-dd'T'HH:mm:ss");
    if (elementDate != null && date.before(elementDate))
      // do not recover nodes created at a later point in time than the specified date
      return null;

    final Element changes = XmlUtils.getChildWithName(element, "Changes");
    final List<Element> changeElements = changes != null ? XmlUtils.getChildrenWithTagName(changes, "Change") : null;
    if (changeElements == null || changeElements.isEmpty() ) {
      // if no changes are recorded, no need to reset attributes
      return element;
    }

    // newest changes first, changes without date after all others
    Collections.sort(changeElements, new Comparator<Element>() {
      @Override
      public int compare(Element e1, Element e2) {
        String d1 = e1 != null ? e1.getAttribute(ATTRIBUTE_DATE) : null;
        String d2 = e2 != null ? e2.getAttribute(ATTRIBUTE_DATE) : null;
        if (TextUtils.isEmpty(d1) || TextUtils.isEmpty(d2)) {
          if (TextUtils.isEmpty(d1) && TextUtils.isEmpty(d2)) {
            return 0;
          }
          return TextUtils.isEmpty(d1) ? 1 : -1;
        }
        return -d1.compareTo(d2);
      }
    });

    // Empty or null whitelist entries are ignored. If none remain, every attribute is eligible for
    // restoring.
    final Set<String> whitelistSet = new HashSet<>();
    if (whitelist != null) {
      for (String s: whitelist) {
        if (!TextUtils.isEmpty(s))
          whitelistSet.add(s);
      }
    }

    // The result is a shallow copy: it carries the attributes but no children, not even Changes.
    // The early returns above hand back element itself, not a copy.
    final Element result = (Element)element.cloneNode(false);

    // Going newest first, each change after date writes its FromValue, so an older change
    // overwrites a newer one and the oldest change after date wins. Example: Status went from A to
    // B at t2 and from B to C at t3, with date t1 before both; t3 sets B, then t2 sets A, and the
    // result is A. A change dated exactly at date counts as already done and is not undone.
    for (Element chg: changeElements) {
      final String attribute   = chg.getAttribute("Attribute");
      final String fromValue   = chg.getAttribute("FromValue");

      if (TextUtils.isEmpty(attribute))
        continue;

      // if whitelist is not empty only attributes in whitelist will be considered
      if (!whitelistSet.isEmpty() && !whitelistSet.contains(attribute))
        continue;

      final Date changeDate = DateUtils.parse(chg.getAttribute(ATTRIBUTE_DATE), "yyyy-MM-dd'T'HH:mm:ss");

      if (changeDate == null || !changeDate.after(date)) {
        // no change after 'date', no need to recover - nothing happend, further processing is not necessary
        break;
      }

      if (date.before(changeDate)) {
        // attribute was modified after passed date, recover element by restoring 'fromValue' of
        // the change record
        result.setAttribute(attribute, fromValue);
      }
    }
    return result;
  }

  public static String getCountryCode(Element element) {

    // "DE" covers both a null element and a missing or empty CountryCode.
    if (element == null)
      // default country code if no element specified
      return "DE";

    String code = element.getAttribute("CountryCode");
    if (code.isEmpty())
      code = "DE";

    return code;
  }

  public static boolean isPrettyPrint() {
    return FileProperties.current().getBoolProperty(CONTAINER_PRETTY_PRINT_ENABLED, false);
  }

  /**
   * Holds the WebForms ID and the case ID resolved by getWebFormsNode; either may be null.
   */
  public static class GetWebFormsNodeResult {
    private String webFormsNodeId;
    private String caseNodeId;

    private GetWebFormsNodeResult(String webFormsNodeId, String caseNodeId) {
      this.webFormsNodeId = webFormsNodeId;
      this.caseNodeId = caseNodeId;
    }

    public String getWebFormsNodeId() {
      return webFormsNodeId;
    }

    public String getCaseNodeId() {
      return caseNodeId;
    }
  }
}
