/*
 * Keeps an XML document that is parsed lazily from a string, lets callers read it by element ID or
 * by XPath, changes it through add, update, delete and attribute operations, and serializes it
 * back to text. Each mutating operation follows the same path. It finds the target with getNode,
 * asks the static UpdateHandlers before and after the change, and brackets the change with the
 * optional EpaListener's prepare and performed calls. It also clears the validated flag and
 * empties the query caches. Reads go through two LRU caches, one keyed by ID and one by XPath
 * string, and mutations clear them. Schema validation runs on demand in isValid, using per-thread
 * validators built from two shared schemas that are created lazily.
 */
package com.id.shared.app.epa;

import com.id.shared.app.util.LRUHashMap;
import com.id.shared.app.util.TextUtils;
import com.id.shared.app.util.XmlUtils;
import com.id.shared.xml.xpath.IdFunctionResolver;
import com.id.shared.xml.xpath.IdNamespaceContext;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Most public members are synchronized on the instance, so one thread at a time reads or changes a
 * given document; getData, toString, the revision accessors, the cache update methods and
 * getNodeIdCounter are not synchronized.
 */
public class EPA {
	/**
	 * Capacity given to both LRU caches below; the cache's eviction policy decides which entry
	 * goes first when more are added.
	 */
	private static final int QUERY_CACHE_MAX_ELEMENTS = 1000;
	private static final String ATTRIBUTE_ID = "ID";
	private static final String NODE_S_DOESN_T_EXIST_IN_CONTAINER_S = "Node '%s' doesn't exist in container '%s'.";
	private static final Logger LOGGER = LoggerFactory.getLogger(EPA.class);
	/**
	 * Shared by every instance and built once under the class lock by getEpaSchema or
	 * getContainerSchema; null until first use.
	 */
	private static Schema epaSchema = null;
	private static Schema containerSchema = null;
	/**
	 * Holds an ID only while the document has no root element; init writes it onto a freshly
	 * parsed root and then clears it.
	 */
	private String id = null;
	/**
	 * Source text for init; setData replaces it and drops the parsed document, so the next access
	 * parses the new text.
	 */
	private String data = null;
	/**
	 * Null means the data has not been parsed yet; init parses whenever it finds this null.
	 */
	private transient Document xml = null;
	private transient DocumentBuilder docBuilder = null;
	private transient EpaListener epaListener;
	private boolean ignoreMissingAttributes = true;
	private String nullPlaceholderValue = null;
	private boolean autoValueMode = false;
	private String autoValueSource = null;
	private String autoValueDate = null;
	private boolean metaInfoMode = false;
	private boolean batchMode = false;
	private BatchManager batchManager = null;
	private boolean fireEvents = true;
	/**
	 * Dotted paths computed by getPathForNode without a stop node, keyed by node identity; refresh
	 * is the only place that empties it.
	 */
	private Map<Node, String> nodePathCache = new HashMap<>();
	public static final String ELEMENT_META_INFO = "MetaInfo";
	public static final String ELEMENT_NODE_INFO = "NodeInfo";
	public static final String ELEMENT_ATTRIBUTE_INFO = "AttributeInfo";
	public static final String ELEMENT_CARDINALITY_INFO = "CardinalityInfo";
	public static final String ELEMENT_CONFLICT_INFO = "ConflictInfo";
	public static final String ELEMENT_ORDER_INFO = "OrderInfo";
	public static final String ATTRIBUTE_NAME = "Name";
	public static final String ATTRIBUTE_AUTO_VALUE = "AutoValue";
	public static final String ATTRIBUTE_SOURCE = "Source";
	public static final String ATTRIBUTE_DATE = "Date";
	/**
	 * IDs recorded by markDeleted and tested by isMarkedDeleted; deleteNode does not consult this
	 * set.
	 */
	private Set<String> deletedNodeIds = new HashSet<>();
	/**
	 * validated says whether valid describes the current document; each mutation clears it so that
	 * isValid runs the schema again.
	 */
	private boolean validated = false;
	private boolean valid = false;
	private boolean rollback = false;
	private String rollbackReason = null;
	private String rootElementName = null;
	/**
	 * XPath string to last result, filled by query and emptied by invalidateQueryCache.
	 */
	private Map<String, Object> queryCache = new LRUHashMap<>(QUERY_CACHE_MAX_ELEMENTS);
	/**
	 * ID to element for lookups against the whole document; entries can outlive their element's
	 * place in the tree, and getNode discards those whose element has lost its parent.
	 */
	private Map<String, Element> queryCacheGetNode = new LRUHashMap<>(QUERY_CACHE_MAX_ELEMENTS);
	private boolean temporary = false;
	private EpaAccessChecker accessChecker = null;
	private EnumSet<EpaParts> loadedParts = EnumSet.noneOf(EpaParts.class);
	/**
	 * Volatile because its accessors are unsynchronized; getReadOnlyClone copies it.
	 */
	private volatile int revision = 1;
	private AtomicLong nodeIdCounter = new AtomicLong(0);
	private XPathFactory xPathFactory = null;
	/**
	 * Static, so every instance consults the same handlers; the concurrent backing map lets
	 * handlers be registered while another thread is iterating.
	 */
	static private Collection<UpdateHandler> updateHandlers = Collections
			.newSetFromMap(new ConcurrentHashMap<UpdateHandler, Boolean>());
	/**
	 * A JAXP Validator is not thread-safe, so each thread lazily gets its own validator for each
	 * of the two schemas.
	 */
	private static ThreadLocal<Validator> epaSchemaValidator = new ThreadLocal<Validator>();
	private static ThreadLocal<Validator> containerSchemaValidator = new ThreadLocal<Validator>();
	/**
	 * One TransformerFactory per thread, created on first use by getTransformerFactory.
	 */
	private static ThreadLocal<TransformerFactory> transformerFactory = new ThreadLocal<TransformerFactory>();

	/**
	 * Without a provider no batch manager exists, so setBatchMode(true) throws until
	 * setBatchManager supplies one.
	 */
	public EPA() {
		this(null);
	}

	/**
	 * The batch manager is given both the provider and this instance.
	 */
	public EPA(EpaProvider provider) {
		if (provider != null)
			batchManager = new BatchManager(provider, this);
	}
	
	private boolean isValidated() {
		return validated;
	}
	private void setValidated(boolean validated) {
		this.validated = validated;
	}

	/**
	 * The first call after a change parses if needed and runs the schema; later calls return the
	 * stored answer until a mutation clears validated.
	 */
	public synchronized boolean isValid() {
        if (!isValidated())
            validate();

        return valid;
    }

    /**
     * Temporary instances are checked against the container schema, all others against the EPA
     * schema.
     */
    private static Validator getValidator(boolean isContainer) {
        return isContainer ? getContainerSchemaValidator() : getEpaSchemaValidator();
    }

    private static Validator getEpaSchemaValidator() {
        Validator validator = epaSchemaValidator.get();

        if (validator == null) {
            validator = getEpaSchema().newValidator();
            epaSchemaValidator.set(validator);
        }

        return validator;
    }

    private static Validator getContainerSchemaValidator() {
        Validator validator = containerSchemaValidator.get();

        if (validator == null) {
            validator = getContainerSchema().newValidator();
            containerSchemaValidator.set(validator);
        }

        return validator;
    }

    /**
     * Schema violations and IO errors are logged and turned into valid=false rather than thrown;
     * the finally marks the answer as current in every case, so a failed check is not repeated
     * until the next mutation.
     */
    private void validate() {
		init();
		try {
            getValidator(temporary).validate(new DOMSource(xml));
			valid = true;
        } catch(SAXException e) {
            LOGGER.error("XML schema violation detected: " + e.getMessage());
			LOGGER.error("XML:\n"
					+ EpaUtils.toString(this, null, getXML().getDocumentElement(), false, false, rootElementName));
			valid = false;
		} catch (IOException e) {
			LOGGER.error("IO error", e);
			valid = false;
		} finally {
			setValidated(true);
		}
	}

    private static TransformerFactory getTransformerFactory() {
        TransformerFactory factory = transformerFactory.get();

        if (factory == null) {
            factory = TransformerFactory.newInstance();
            transformerFactory.set(factory);
        }

        return factory;
    }

    /**
     * Parses data once; later calls return at once because xml is non-null. Null or empty data
     * gives an empty Document with no root element, which getID and setID treat as having no
     * document yet.
     */
    protected void init() {
		if (xml != null)
			return;

		try {
			setValidated(false);
			
			docBuilder = XmlUtils.getDocumentBuilder();
			// All three callbacks rethrow, so even a parser warning aborts parsing; the resulting
			// SAXException is logged and wrapped in a RuntimeException below.
			docBuilder.setErrorHandler(new ErrorHandler() {
				public void error(SAXParseException e) throws SAXException {
					throw e;
				}

				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}

				public void warning(SAXParseException e) throws SAXException {
					throw e;
				}
			});

			if (data != null && data.length() != 0) {
				xml = docBuilder.parse(new InputSource(new StringReader(data)));
				// An ID stored by setID while no root existed overrides whatever ID the parsed
				// data carries.
				if (id != null)
					xml.getDocumentElement().setAttributeNS(null, ATTRIBUTE_ID, id);
				// container root element is replaced with "EPA"
				if (xml.getDocumentElement() != null && xml.getDocumentElement().getTagName().equals(rootElementName))
					xml.renameNode(xml.getDocumentElement(), null, "EPA");
				// Cleared after parsing so that getID reads the ID from the root attribute from
				// now on.
				id = null;
			} else {
				xml = docBuilder.newDocument();
			}

		} catch (RuntimeException e) {
			throw e;
		} catch (SAXException e) {
			LOGGER.error("Invalid container data: " + data);
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Class-level synchronization builds the schema only once; when creation fails the field stays
	 * null, so the next call tries again.
	 */
	private static synchronized Schema getEpaSchema() {
		if (epaSchema == null) {
			try {
				epaSchema = EPA.getSchemaFactory().newSchema(ContainerSchema.getEpaSchemaSources());
			} catch (SAXException e) {
				throw new RuntimeException("Error while creating instance of XML schema.", e);
			}
		}

		return epaSchema;
	}

	private static synchronized Schema getContainerSchema() {
		if (containerSchema == null) {
			try {
				containerSchema = EPA.getSchemaFactory().newSchema(ContainerSchema.getInMemoryEpaSchemaSources());
			} catch (SAXException e) {
				throw new RuntimeException("Error while creating instance of XML schema.", e);
			}
		}

		return containerSchema;
	}

	/**
	 * Requests the Xerces schema factory through the system class loader;
	 * SchemaFactory.newInstance throws IllegalArgumentException when that class cannot be loaded.
	 */
	private static SchemaFactory getSchemaFactory() {
		// TODO Move this in a central place
		return SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema",
                "org.apache.xerces.jaxp.validation.XMLSchemaFactory", ClassLoader.getSystemClassLoader());
	}

	public synchronized Document getXML() {
		init();
		return xml;
	}

	/**
	 * Before a root element exists this returns the pending id field. Afterwards it returns the
	 * root's ID attribute, or null when the root has none; for data <EPA ID="7"/> the result is
	 * "7".
	 */
	public synchronized String getID() {
		init();
		if (xml == null || xml.getDocumentElement() == null) {
			return id;
		} else {
			if (getXML().getDocumentElement().hasAttribute(ATTRIBUTE_ID))
				return getXML().getDocumentElement().getAttribute(ATTRIBUTE_ID);
			else
				return null;
		}
	}

	/**
	 * Null is ignored; the ID goes to the root attribute when a root exists, otherwise it is held
	 * until init parses data.
	 */
	public synchronized void setID(String id) {
		if (id == null)
			return;

		init();
		if (xml == null || xml.getDocumentElement() == null) {
			this.id = id;
		} else {
			getXML().getDocumentElement().setAttributeNS(null, ATTRIBUTE_ID, id);
		}
	}

	public synchronized EpaListener getEpaListener() {
		return epaListener;
	}

	public synchronized void setEpaListener(EpaListener epaListener) {
		this.epaListener = epaListener;
	}

	/**
	 * Because data is replaced before getID runs, oldId is the old document's ID only when that
	 * document was already parsed; otherwise init parses the new data and reports its ID, and that
	 * parse is then discarded by xml = null.
	 */
	public synchronized void setData(String data) {
		if (epaListener != null)
			epaListener.epaActionPrepare(this, "CREATE_EPA");
				
		this.data = data;

		String oldId = getID();
		xml = null; 
		invalidateQueryCache();
		
		if (epaListener != null)
			epaListener.epaActionPerformed(this, "CREATE_EPA", oldId, null, data, null, true);
	}

	/**
	 * Returns the serialization of the current document, not the stored data field, so it reflects
	 * every change made since parsing.
	 */
	public String getData() {
		return toString();
	}

	public String toString() {
		return toString(null);
	}

    /**
     * Serializes the root element through EpaUtils, passing the inverted metaInfoMode flag; a
     * document without a root element gives "".
     */
    public String toString(final EpaAccessChecker accessChecker) {
        Document xml = getXML();
        if (xml != null && xml.getDocumentElement() != null)
            return EpaUtils
                    .toString(this, accessChecker, xml.getDocumentElement(), !isMetaInfoMode(), false, rootElementName);
        return "";
    }

	/**
	 * A null node or a document without a root gives ""; elements go through EpaUtils, and every
	 * other node type goes through the transformer fallback.
	 */
	public String toString(final EpaAccessChecker accessChecker, Node node) {
		if (shouldReturnBlank(node))
			return "";

		if (node.getNodeType() == Node.ELEMENT_NODE){
			return EpaUtils.toString(this, accessChecker, (Element) node, !isMetaInfoMode(), true, rootElementName);
        } else {
            return serializeAsStringFallback(node);
        }
	}

    @Nonnull
    private static String serializeAsStringFallback(@Nonnull Node node) {
        if (node instanceof Attr)
            return node.getNodeValue();

        try {
			DOMSource domSource = new DOMSource(node);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
            Transformer transformer = getTransformerFactory().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(domSource, result);
			return writer.getBuffer().toString();
		} catch (TransformerException e) {
			LOGGER.error("Runtime error", e);
		}
		
		return "";
	}

	private static boolean shouldReturnBlank(Node node) {
		if (node == null)
			return true;

		// probe node for existing document element
		if (node.getNodeType() == Node.DOCUMENT_NODE)
			return ((Document) node).getDocumentElement() == null;

		return false;
	}

	/**
	 * Returns true when any element visited by EpaUtils.doForEachElement from node carries an ID
	 * attribute; node must be an Element or the cast fails.
	 */
	public synchronized boolean documentHasInternalIds(Node node) {
		final List<Element> elementsWithId = new ArrayList<>();
		EpaUtils.doForEachElement((Element) node, new EpaUtils.Visitor() {

			@Override
			public synchronized boolean visitNode(Element e) {
				if (e.hasAttribute(ATTRIBUTE_ID))
					elementsWithId.add(e);

				return true;
			}
		});
		return (!elementsWithId.isEmpty());
	}

	/*
	 * Ersetzt den im Container vorhandenen Knoten, dessen ID das
	 * Wurzelelement des uebergebenen XMLs traegt, durch dieses XML.
	 * Existiert der Knoten nicht, wird eine Ausnahme ausgeloest.
	 */
	public synchronized Node updateNode(String newXML) {
		return updateNode(newXML, true);
	}

	/**
	 * Parses with a builder from XmlUtils; null input returns null, and every exception, including
	 * runtime ones from the update, is wrapped in a RuntimeException.
	 */
	public synchronized Node updateNode(String newXML, boolean triggerWorkflow) {
		try {
			if (newXML == null)
				return null;
			Document newDocument = XmlUtils.getDocumentBuilder().parse(new InputSource(new StringReader(newXML)));
			return updateNode(newDocument, triggerWorkflow);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized Node updateNode(Document newXML) {
		return updateNode(newXML, true);
	}
	
	public synchronized Node updateNode(Document newXML, boolean triggerWorkflow) {
		return updateNode(newXML.getDocumentElement(), triggerWorkflow);
	}

	/**
	 * The root of newDoc names the existing node by its ID, and the whole subtree is replaced by
	 * newDoc. Unchanged ID-carrying elements are pruned first, and when the root itself is
	 * unchanged the call becomes a no-op. Handler vetoes set rollback and throw, and every
	 * exception leaves wrapped in a RuntimeException.
	 */
	public synchronized Node updateNode(Element newDoc, boolean triggerWorkflow) {
		try {
			// existence of ID
			final String id = newDoc.getAttributeNS(null, ATTRIBUTE_ID);
			if (id == null)
				throw new IllegalStateException("Missing node id.");

			// existence of id in document
			final Node oldSubDocument = getNode(id);
			if (oldSubDocument == null)
				throw new IllegalStateException(String.format(NODE_S_DOESN_T_EXIST_IN_CONTAINER_S, id, getID()));
			
			Node newSubDocument = newDoc;

			final Set<String> redundantNodes = new HashSet<String>();

			// First pass: every ID inside the new XML must already exist inside the old subtree,
			// so an update cannot bring in IDs from elsewhere in the document.
			EpaUtils.doForEachElement((Element)newSubDocument, new EpaUtils.Visitor() {
				public boolean visitNode(Element e) {
					if (e.hasAttribute(ATTRIBUTE_ID)) {
						String id = e.getAttribute(ATTRIBUTE_ID);
						// existence of id in document
						Node oldFragment = getNode(oldSubDocument, id);
						if (oldFragment == null)
							throw new IllegalStateException(String.format(NODE_S_DOESN_T_EXIST_IN_CONTAINER_S, id, getID()));
					}

					return true;
				}
			});

			// redundant elements
			EpaUtils.doForEachElementDepthFirst((Element)newSubDocument, new EpaUtils.Visitor() {
				public boolean visitNode(Element e) {
					if (e.hasAttribute(ATTRIBUTE_ID)) {
						String id = e.getAttribute(ATTRIBUTE_ID);

						Node oldFragment = getNode(oldSubDocument, id);

						// same number of attributes
						NamedNodeMap oldList = oldFragment.getAttributes();
						NamedNodeMap newList = e.getAttributes();

						// Lookup is by name, so attribute order does not matter; only the counts
						// and every name and value must agree.
						if (oldList.getLength() != newList.getLength())
							return false;

						// same set of attributes
						for (int i = 0; i < oldList.getLength(); i++) {
							String attributeName = oldList.item(i).getNodeName();
							String attributeValue = oldList.item(i).getNodeValue();

							Node newNode = newList.getNamedItem(attributeName);

							if (newNode == null)
								return false;

							if (!attributeValue.equals(newNode.getNodeValue()))
								return false;

						}

						// direct text content equality
						String newContent = getTextContent(e);
						String oldContent = getTextContent((Element) oldFragment);

						if (newContent == null) {
							if (oldContent != null) {
								return false;
							}
						} else if (!newContent.equals(oldContent)) {
							return false;
						}

						// remove empty text nodes from new node
						Set<Node> nodesToDelete = new HashSet<Node>();
						if (e.hasChildNodes()) {
							for (Node child = e.getFirstChild();
									child != null;
									child = child.getNextSibling()) {
								if (child.getNodeType() == Node.TEXT_NODE && TextUtils.isEmpty(child.getNodeValue())) {
									nodesToDelete.add(child);
								}
							}
						}

						for(Node n : nodesToDelete) {
							if (n.getParentNode() != null) {
								n.getParentNode().removeChild(n);
							}
						}

						
						// same set of child nodes
						int countNewNodes = e.getChildNodes().getLength();
						int countOldNodes = oldFragment.getChildNodes().getLength();
						
						for (Node oldChild = oldFragment.getFirstChild(); oldChild != null;
								oldChild = oldChild.getNextSibling()) {
							if (oldChild.getNodeType() != Node.ELEMENT_NODE)
								continue;
							Node idAttNode = oldChild.getAttributes().getNamedItem("ID");
							if (idAttNode != null) {
								if (redundantNodes.contains(idAttNode.getNodeValue())) {
									countOldNodes--;
								} else if (oldChild.getNodeName().equals(EPA.ELEMENT_META_INFO)){
                                    countOldNodes--;
                                }
							}
						}
						
						if (countNewNodes != countOldNodes)
							return false;
						

						// The redundant element is detached from its parent in the new tree, so
						// its ancestors no longer count it as changed content.
						if (e.getParentNode() != null){
							e.getParentNode().removeChild(e);
							redundantNodes.add(id);
						} else {
							redundantNodes.add(id);
						}

						return true;
					}
					return false;
				}

				private String getTextContent(Element e) {
					StringBuilder sb = new StringBuilder();

					for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
						if (child.getNodeType() == Node.TEXT_NODE) {
							sb.append(child.getNodeValue());
						}
					}

					return sb.toString().trim();
				}
			});

			// When the root itself was redundant nothing is written: a deep copy of the existing
			// node is returned, and no handler or listener is called.
			String id2 = ((Element) newSubDocument).getAttribute(ATTRIBUTE_ID);
			if (!TextUtils.isEmpty(id2) && redundantNodes.contains(id2))
				return getNode(id2).cloneNode(true);

			// Pre-update handlers see the whole new element; the first false sets rollback, and
			// the resulting exception is wrapped by the outer catch.
			if (!firePreUpdateNode(newDoc)) {
				setRollback(true);
				throw new IllegalStateException("Pre update node handler returned false.");
			}
			if (epaListener != null)
				epaListener.epaActionPrepare(this, "UPDATE_NODE");
			setValidated(false);

			if (newSubDocument != null) {
				// importNode copies the new tree into the container document, and the old node is
				// swapped out at the same position among its siblings.
				newSubDocument = oldSubDocument.getOwnerDocument().importNode(newSubDocument, true);
				if (oldSubDocument.getParentNode() == getXML())
					oldSubDocument.getParentNode().replaceChild(newSubDocument, oldSubDocument);
				else {
					// insert the new node before the old one, then remove the old one
					oldSubDocument.getParentNode().insertBefore(newSubDocument, oldSubDocument);
					oldSubDocument.getParentNode().removeChild(oldSubDocument);
				}
				// The caches are emptied before the listener runs, so its lookups find the new
				// node, and again afterwards because the listener may change the tree and its
				// returned node becomes the result.
				invalidateQueryCache();

				if (epaListener != null) {
					newSubDocument = epaListener.epaActionPerformed(this, "UPDATE_NODE", id,
							newSubDocument, null, oldSubDocument, triggerWorkflow);
					
				}

				invalidateQueryCache();

			}

			// Post-update handlers get newDoc, the parsed element, not the copy now in the
			// container document.
			if (!firePostUpdateNode(newDoc)) {
				setRollback(true);
				throw new IllegalStateException("Pre update node handler returned false.");
			}

			return newSubDocument;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * parentId - The ID of the node where the new XML shall be inserted. newXML
	 * - Well formed XML to be inserted in the container.
	 */
	public synchronized Node addNode(String parentId, String newXML) {
		return addNode(parentId, newXML, true);
	}

	/**
	 * Returns null when the parent ID is unknown. The new XML must carry no ID attributes. A
	 * pre-add handler may force a rollback or redirect the call to updateNode with its own
	 * element. Otherwise the tree is imported and appended as the parent's last child, and the
	 * listener may substitute the returned node. Post-add handlers receive that node cast to
	 * Element.
	 */
	public synchronized Node addNode(String parentId, String newXML, boolean triggerWorkflow) {
		Node parentNode = getNode(parentId);
		if (parentNode == null)
			return null;

		Node result = null;

		try {
			Element parsedDocument = XmlUtils.getDocumentBuilder()
					.parse(new InputSource(new StringReader(newXML))).getDocumentElement();

			if (documentHasInternalIds(parsedDocument))
				throw new IllegalStateException("ID attributes found.");

			UpdateHandlerResult fireResult = firePreAddNode(parentId, parsedDocument);

			if (fireResult != null) {
				if (fireResult.mustRollback()) {
					setRollback(true);
					throw new IllegalStateException("Pre add node handler forced roll back.");
				} else {
					Element updateInstead = fireResult.updateInstead();
					
					if (updateInstead != null)
						return updateNode(updateInstead, true);
				}
			}

			if (epaListener != null)
				epaListener.epaActionPrepare(this, "ADD_NODE");

			setValidated(false);
			// The field is used directly; getNode above has already run init.
			result = xml.importNode(parsedDocument, true);
			parentNode.appendChild(result);
			// The ID cache is kept: the appended subtree has no IDs and no existing element moved.
			invalidateQueryCache(false);

			if (epaListener != null)
				result = epaListener.epaActionPerformed(this, "ADD_NODE", parentId, result, newXML, null,
						triggerWorkflow);

			if (!firePostAddNode(parentId, (Element) result)){
				setRollback(true);
				throw new IllegalStateException("Post add node handler returned false.");
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (SAXException | IOException e) {
			throw new RuntimeException(e);
		}

		return result;
	}

	/**
	 * Refreshes starting from the root element, found through the document's own ID.
	 */
	public synchronized void refresh() {
		refresh(getID());
	}

	/**
	 * The listener is asked to rebuild only for tags it reports as needing sorting. The path cache
	 * is cleared in every case except when a listener exists and nodeId is not found.
	 */
	public synchronized void refresh(String nodeId) {
		if (epaListener != null) {
			Element element = (Element) getNode(nodeId);
			if (element == null)
				return;

			if (needsSorting(element.getTagName()))
				epaListener.epaActionPerformed(this, "REBUILD_XML", nodeId, element, null, null, true);
		}

		// Make sure we always recalculate the paths after a refresh
		nodePathCache.clear();
	}

	public synchronized boolean deleteNode(String nodeId) {
		return deleteNode(nodeId, true);
	}

	/**
	 * Returns false for an unknown ID, otherwise true. The listener is told of the deletion before
	 * the node is removed, so it can still see it in the tree. Deleting a Prescription strips the
	 * Prescription and DoseSchema attributes from every Administration element that refers to it
	 * by ID. The caches are cleared again at the end because that query refilled them.
	 */
	public synchronized boolean deleteNode(String nodeId, boolean triggerWorkflow) {
		Node deleteNode = getNode(nodeId);
		if (deleteNode == null)
			return false;
		try {
			if (!firePreDeleteNode(nodeId)) {
				setRollback(true);
				throw new IllegalStateException("Pre delete node handler returned false.");
			}

			if (epaListener != null)
				epaListener.epaActionPrepare(this, "DELETE_NODE");

			invalidateQueryCache();

			if (epaListener != null) {
				epaListener.epaActionPerformed(this, "DELETE_NODE", nodeId, null, null, null,
						triggerWorkflow);
			}

			if (deleteNode.getParentNode() != null) {
				if (deleteNode.getNodeName().equals("Prescription")) {
					NodeList administrationNodes = queryNodeList(String.format("//Administration[@Prescription='%s']",
							nodeId));

					for (int i = 0; i < administrationNodes.getLength(); i++) {
						Element administrationElement = (Element) administrationNodes.item(i);
						administrationElement.removeAttributeNS(null, "Prescription");
						administrationElement.removeAttributeNS(null, "DoseSchema");
					}
				}

				deleteNode.getParentNode().removeChild(deleteNode);
			}

			invalidateQueryCache();

			setValidated(false);

			if (!firePostDeleteNode(nodeId)) {
				setRollback(true);
				throw new IllegalStateException("Post delete node handler returned false.");
			}

			return true;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * Nodes which already have been deleted and are marked for deletion in the
	 * container xml shall not be deleted again.
	 */
	public synchronized boolean isMarkedDeleted(String nodeId) {
		return deletedNodeIds.contains(nodeId);
	}

	/**
	 * Mark a node for delete, so it won't be deleted again in the container xml.
	 */
	public synchronized void markDeleted(String nodeId) {
		deletedNodeIds.add(nodeId);
	}

	public synchronized void resetDeletionMarks() {
		deletedNodeIds.clear();
	}

	/**
	 * Returns the maximum number of occurrences of nodes with the given name as
	 * stated in the CardinalityInfo of the Meta info node, or -1 if none is given.
	 */
	public synchronized int getCardinalityInfo(Node parentNode, String name) {
		Node metaInfoNode = findMetaInfoNode(parentNode);
		
		if (metaInfoNode != null) {
			// Find the relevant Cardinality Info node
			for (Node subNode = metaInfoNode.getFirstChild(); subNode != null; subNode = subNode.getNextSibling()) {
				if (subNode.getNodeType() == Node.ELEMENT_NODE && subNode.getNodeName().equals(ELEMENT_CARDINALITY_INFO)) {
					Element cardinalityInfoNode = (Element) subNode;
					if (name.equals(cardinalityInfoNode.getAttribute(ATTRIBUTE_NAME))) {
						try {
							return (Integer.valueOf(cardinalityInfoNode.getAttribute("Max"))).intValue();
						} catch (NumberFormatException e) {
							LOGGER.error("Invalid maximum value in CardinalityInfo element " + cardinalityInfoNode.getAttribute(ATTRIBUTE_ID));
							return -1;
						}
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Collects the names of AttributeInfo nodes with AutoValue "true" (an empty
	 * name for a NodeInfo node with AutoValue "true"). For each of them the
	 * value of its Source attribute, or an empty String if it has none, is added
	 * to the sources list.
	 */
	public synchronized void getAutoValueAttributes(Node parentNode, List<String> attrInfoNodes, List<String> sourceNodes) {
		Node metaInfoNode = findMetaInfoNode(parentNode);

		if (metaInfoNode == null)
			return;

		for (Node subNode = metaInfoNode.getFirstChild(); subNode != null; subNode = subNode.getNextSibling()) {
			if (subNode.getNodeType() != Node.ELEMENT_NODE)
				continue;

			Element subNodeElement = (Element) subNode;

			if (subNodeElement.getTagName().equals(ELEMENT_ATTRIBUTE_INFO)) {
				if (subNodeElement.hasAttribute(ATTRIBUTE_AUTO_VALUE)
						&& subNodeElement.getAttribute(ATTRIBUTE_AUTO_VALUE).equals("true")) {
					attrInfoNodes.add(subNodeElement.getAttribute(ATTRIBUTE_NAME));
					if (subNodeElement.hasAttribute(ATTRIBUTE_SOURCE))
						sourceNodes.add(subNodeElement.getAttribute(ATTRIBUTE_SOURCE));
					else
						sourceNodes.add("");
				}
			} else if (subNodeElement.getTagName().equals(ELEMENT_NODE_INFO)) {
				if (subNodeElement.hasAttribute(ATTRIBUTE_AUTO_VALUE)
						&& subNodeElement.getAttribute(ATTRIBUTE_AUTO_VALUE).equals("true")) {
					attrInfoNodes.add(""); // empty attribute name indicates ID

                    if (subNodeElement.hasAttribute(ATTRIBUTE_SOURCE))
						sourceNodes.add(subNodeElement.getAttribute(ATTRIBUTE_SOURCE));
					else
						sourceNodes.add("");
				}
			}
		}
	}

	/*
	 * Sets an attribute of a node.
	 * 
	 * If the current node doesn't have the attribute, a new attribute will be
	 * set. If the node has the attribute but has a different value, the
	 * attribute will be set to the new value. If the node has the attribute and
	 * the same value, nothing happens unless auto value mode is active.
	 * 
	 * Returns false if the node doesn't exist
	 */
	public synchronized boolean setAttribute(String nodeId, String attributeName, String attributeValue) {
		return setAttribute(nodeId, attributeName, attributeValue, true);
	}

	/**
	 * When the attribute already exists and auto value mode is off, attributeValue must be
	 * non-null for the equality test. The prepare event and the validated reset happen even when
	 * the value turns out unchanged. The ID cache is cleared only when the ID attribute itself
	 * changes.
	 */
	public synchronized boolean setAttribute(String nodeId, String attributeName, String attributeValue,
			boolean triggerWorkflow) {
		boolean doChange = false;

		Document doc = null;
		Node targetNode = getNode(nodeId);
		if (targetNode == null)
			return false;
		try {
			if (epaListener != null)
				epaListener.epaActionPrepare(this, "CHANGE_ATTRIBUTE");

			setValidated(false);

			Node targetAttribute = targetNode.getAttributes().getNamedItemNS(null, attributeName);
			if (targetAttribute == null) {
				doc = getXML();
				targetAttribute = doc.createAttributeNS(null, attributeName);
				targetNode.getAttributes().setNamedItemNS(targetAttribute);
				doChange = true;
			} else {
				if (isAutoValueMode() || (!attributeValue.equals(targetAttribute.getNodeValue()))) {
					doChange = true;
				}
			}

			if (doChange) {
				// A shallow clone keeps the pre-change attributes for the listener; a newly
				// created attribute is already attached at this point, so the clone holds it with
				// an empty value.
				Node oldNode = targetNode.cloneNode(false);
				targetAttribute.setNodeValue(attributeValue);
				invalidateQueryCache(ATTRIBUTE_ID.equals(attributeName));

				if (epaListener != null)
					epaListener.epaActionPerformed(this, "CHANGE_ATTRIBUTE", nodeId, targetNode,
							attributeName, oldNode, triggerWorkflow);
			}
			return true;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/*
	 * Deletes an attribute of a node.
	 * 
	 * Returns false if the node doesn't exist or if the attribute isn't set
	 */
	public synchronized boolean deleteAttribute(String nodeId, String attributeName) {
		return deleteAttribute(nodeId, attributeName, true);
	}

	/**
	 * Returns false without any event when the node or the attribute is absent. The shallow clone
	 * taken before removal gives the listener the previous attributes, and the ID cache is left
	 * intact.
	 */
	public synchronized boolean deleteAttribute(String nodeId, String attributeName, boolean triggerWorkflow) {
		Node targetNode = getNode(nodeId);
		if (targetNode == null)
			return false;

		Node targetAttribute = targetNode.getAttributes().getNamedItem(attributeName);
		if (targetAttribute == null) {
			return false;
		} else {
			try {
				if (epaListener != null)
					epaListener.epaActionPrepare(this, "CHANGE_ATTRIBUTE");

				Node oldNode = targetNode.cloneNode(false);
				setValidated(false);
				targetNode.getAttributes().removeNamedItemNS(null, attributeName);
				invalidateQueryCache(false);

				if (epaListener != null)
					epaListener.epaActionPerformed(this, "CHANGE_ATTRIBUTE", nodeId, targetNode,
							attributeName, oldNode, triggerWorkflow);

				return true;
			} catch (RuntimeException e) {
				throw e;
			}
		}
	}

	/**
	 * Finds and returns the AttributeInfo node for the given attribute name
	 */
	public synchronized Element findAttributeInfo(String attrInfoName, Element metaInfoNode) {

		Node subNode = metaInfoNode.getFirstChild();
		while (subNode != null) {
			if (subNode.getNodeType() == Node.ELEMENT_NODE) {
				Element subNodeElement = (Element) subNode;

				if (subNodeElement.getTagName().equals(ELEMENT_ATTRIBUTE_INFO)
						&& attrInfoName.equals(subNodeElement.getAttribute(ATTRIBUTE_NAME))) {
					return subNodeElement;
				}
			}
			subNode = subNode.getNextSibling();
		}

		return null;
	}

	/**
	 * Finds and returns the NodeInfo node
	 */
	public synchronized Element findNodeInfo(Element metaInfoNode) {

		Node subNode = metaInfoNode.getFirstChild();
		while (subNode != null) {
			if (subNode.getNodeType() == Node.ELEMENT_NODE) {
				Element subNodeElement = (Element) subNode;

				if (subNodeElement.getTagName().equals(ELEMENT_NODE_INFO)) {
					return subNodeElement;
				}
			}
			subNode = subNode.getNextSibling();
		}

		return null;
	}

	/**
	 * Finds and returns the MetaInfo node for the given parent node.
	 */
	public synchronized Element findMetaInfoNode(Node parentNode) {
		for (Node subNode = parentNode.getFirstChild(); subNode != null; subNode = subNode.getNextSibling()) {
			if (subNode.getNodeType() == Node.ELEMENT_NODE) {
				Element subNodeElement = (Element) subNode;

				if (subNodeElement.getTagName().equals(ELEMENT_META_INFO)) {
					return subNodeElement;
				}
			}
		}

		return null;
	}

	/*
	 * Returns the value of an attribute of an element. Returns NULL if the
	 * element doesn't exist or if the attribute isn't set
	 */
	public synchronized String getAttribute(String nodeId, String attributeToRead) {
		Node targetNode = getNode(nodeId);
		if (targetNode == null)
			return null;

		try {
			if (targetNode.getAttributes().getNamedItemNS(null, attributeToRead) == null)
				return null;
			else
				return targetNode.getAttributes().getNamedItemNS(null, attributeToRead).getNodeValue();
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/*
	 * Returns whether an attribute should contain an automatic value
	 */
	public synchronized boolean isAttributeAutoValue(String nodeId, String attributeName) {
		return isAttributeAutoValue(getNode(nodeId), attributeName);
	}

	/**
	 * True only when the matching AttributeInfo's AutoValue is exactly "true"; no MetaInfo or no
	 * matching AttributeInfo gives false.
	 */
	public synchronized boolean isAttributeAutoValue(Node parentNode, String attributeName) {
		Element metaInfoNode = findMetaInfoNode(parentNode);
		if (metaInfoNode == null)
			return false;

		Element attrInfoNode = findAttributeInfo(attributeName, metaInfoNode);

		if (attrInfoNode == null)
			return false;

		return "true".equals(attrInfoNode.getAttribute(ATTRIBUTE_AUTO_VALUE));
	}

	/*
	 * Returns whether the given node should contain an automatic ID value
	 */
	public synchronized boolean isNodeAutoValue(String nodeId) {
		return isNodeAutoValue(getNode(nodeId));
	}

	/**
	 * Same rule as for attributes, but read from the NodeInfo element of the node's MetaInfo.
	 */
	public synchronized boolean isNodeAutoValue(Node parentNode) {
		Element metaInfoNode = findMetaInfoNode(parentNode);
		if (metaInfoNode == null)
			return false;

		Element nodeInfo = findNodeInfo(metaInfoNode);

		if (nodeInfo == null)
			return false;

		return "true".equals(nodeInfo.getAttribute(ATTRIBUTE_AUTO_VALUE));
	}

	/*
	 * Returns the node with the given ID, or NULL if the node can't be found.
	 */
	public synchronized Node getNode(String nodeId) {
		init();
		return getNode(xml, nodeId);
	}

	/**
	 * The ID cache is read only when searching the whole document, but any element found is
	 * stored, whichever context found it. Null or empty IDs return null without searching.
	 */
	public synchronized Node getNode(Node context, String nodeId) {
		init();

		if (getXML() == null)
			return null;

		if (nodeId == null)
			return null;

		if (nodeId.equals(""))
			return null;

		Element target = context == xml ? queryCacheGetNode.get(nodeId) : null;

		// sanity check against invalid cache elements
		if (target != null) {
			if (target.getParentNode() == null) {
				// remove current element from cache
				queryCacheGetNode.remove(nodeId);
				target = null;
			} else
				// optimal case
				return target;
		}

		target = EpaUtils.findElementWithId(context, nodeId);
		
		if (target != null)
			queryCacheGetNode.put(nodeId, target);

		return target;
	}

	/*
	 * Returns the nodes matching the descendant axis below the node with the
	 * given ID, or NULL if no query can be built from the arguments.
	 */
	public synchronized NodeList getNodes(String nodeId, String descendantAxis) {
		init();
		if (getXML() == null)
			return null;
		if (nodeId == null && descendantAxis == null)
			return null;
		if (nodeId != null && nodeId.equals("") && descendantAxis != null && descendantAxis.equals(""))
			return null;

		String xPathQuery = "//";
		if (nodeId != null && !nodeId.equals("")) {
			xPathQuery += "*[@ID=\"" + nodeId + "\"]/";
		}
		xPathQuery += descendantAxis;
		return queryNodeList(xPathQuery);
	}
	
	public synchronized NodeList queryNodeList(String query) {
		return (NodeList) query(query, XPathConstants.NODESET);
	}

	public synchronized String queryAttribute(String query) {
		return (String) query(query, XPathConstants.STRING);
	}

	public synchronized Node queryNode(String query) {
		try {
			return (Node) query(query, XPathConstants.NODE);
		} catch (ClassCastException e) {
			return null;
		}
	}

	/**
	 * Einheitliche Methode fuer Query auf EPA Dokumenten.
	 */
	public synchronized Object query(String query, QName type) {
		try {
			Object result = queryCache.get(query);

			if (result != null) {
				// check result type
				if (type == XPathConstants.NODE) {
					if (result instanceof Node)
						return result;
					if (result instanceof NodeList) {
						NodeList list = (NodeList) result;
						if (list.getLength() == 1) {
							return list.item(0);
						}
					}
				} else if (type == XPathConstants.NODESET && result instanceof NodeList
						&& !(result instanceof Element)) {
					return result;
				} else if (type == XPathConstants.STRING && result instanceof String) {
					return result;
				} else {
					if (LOGGER.isDebugEnabled())
						LOGGER.debug("Unsupported result type for query cache: " + result.getClass().getName());
				}
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Cache miss for query " + query);
			}

			result = query(this, getXML(), query, type);
			queryCache.put(query, result);

			return result;
		} catch (XPathExpressionException e) {
			LOGGER.info("Invalid XML query: " + query + (e.getMessage() != null ? " Error: " + e.getMessage() : ""));
			return null;
		}
	}

	/**
	 * Node sets are copied into a fixed array, so the returned list keeps its content even if the
	 * document changes later; an out-of-range index returns null, as DOM lists do.
	 */
	public static Object query(EPA epa, Object context, String query, QName type) throws XPathExpressionException {
		Object result = buildQuery(epa, query, null).evaluate(context, type);

		if (type == XPathConstants.NODESET && result instanceof NodeList) {
			// copy result into a fixed node list
			final NodeList list = (NodeList) result;
			final Node[] copy = new Node[list.getLength()];
			for (int i = 0; i < copy.length; i++)
				copy[i] = list.item(i);

			result = new NodeList() {

				public Node item(int index) {
					if (index < 0 || index >= copy.length)
						return null;
					else
						return copy[index];
				}

				public int getLength() {
					return copy.length;
				}
			};
		}

		return result;
	}

	/**
	 * A new XPath object is made per call from the instance's factory and given the
	 * IdNamespaceContext and IdFunctionResolver plus the optional variable resolver. Expressions
	 * are compiled every time; only results are cached, by query.
	 */
	protected static XPathExpression buildQuery(EPA epa, String xpath, XPathVariableResolver resolver)
			throws XPathExpressionException {
		XPath xpe = epa.getXPathFactory().newXPath();

		if (resolver != null)
			xpe.setXPathVariableResolver(resolver);

		xpe.setNamespaceContext(new IdNamespaceContext());
		xpe.setXPathFunctionResolver(new IdFunctionResolver());

		XPathExpression expr = xpe.compile(xpath);

		return expr;
	}
	
	/**
	 * Created on first use and then reused by this instance.
	 */
	private synchronized XPathFactory getXPathFactory() {
		if (xPathFactory == null)
			xPathFactory = XPathFactory.newInstance();
		
		return xPathFactory;
	}

	/*
	 * Sucht im NodeTree vom Knoten 'node' nach einem Vorkommen eines Attributs
	 * 'attribute' mit dem Attributwert 'value' und gibt den Knoten mit dem
	 * Suchkriterium zurueck. Wenn kein Knoten gefunden werden konnte, wird
	 * NULL zurueckgegeben;
	 */
	protected Node getNodeWithAttributeValue(String attribute, String value, Node node) {
		NamedNodeMap attributelist = node.getAttributes();
		if (attributelist != null)
			if ((attributelist.getNamedItemNS(null, attribute) != null)
					&& (attributelist.getNamedItemNS(null, attribute).getNodeValue() != null))
				if (attributelist.getNamedItemNS(null, attribute).getNodeValue().equals(value))
					return node;

		// Unterknoten durchsuchen
		Node temp;
		// The node parameter is reused as the loop variable, so after the loop it no longer refers
		// to the starting node.
		for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) {
			temp = getNodeWithAttributeValue(attribute, value, node);
			if (temp != null)
				return temp;
		}
		return null;
	}

	public synchronized boolean isIgnoreMissingAttributes() {
		return ignoreMissingAttributes;
	}

	public synchronized void setIgnoreMissingAttributes(boolean ignoreMissingAttributes) {
		this.ignoreMissingAttributes = ignoreMissingAttributes;
	}

	public synchronized void setNullPlaceholderValue(String nullPlaceholderValue) {
		this.nullPlaceholderValue = nullPlaceholderValue;
	}

	public synchronized String getNullPlaceholderValue() {
		return nullPlaceholderValue;
	}

	public synchronized String getPathForNode(Node node) {
		return getPathForNode(null, node);
	}

	public synchronized String getPathForNode(Node stopNode, Node node) {
		StringBuilder path = new StringBuilder();
		getPathForNode(stopNode, node, path);
		return path.toString();
	}

	/**
	 * Recurses to the top and appends a separator and each node name on the way back. Without a
	 * stop node each prefix is cached per node; with one, the path starts at the stop node's name
	 * and nothing is cached. When the top is not EPA or Container, the element is looked up again
	 * by its ID. That throws when no element has the ID (an element without an ID yields "", which
	 * getNode maps to null) or the match has the same parent.
	 */
	private void getPathForNode(Node stopNode, Node node, StringBuilder path) {
		if (stopNode == null && nodePathCache.containsKey(node)) {
			path.append(nodePathCache.get(node));
			return;
		}

		Node parentNode = node.getParentNode();
		if (parentNode == null || parentNode.getNodeType() == Node.DOCUMENT_NODE || node == stopNode) {
			if (stopNode == null) {
				if ("EPA".equals(node.getNodeName()) || "Container".equals(node.getNodeName()))
					// Root
					path.append("EPA");
				else if (node != stopNode) {
					String nodeId = ((Element) node).getAttribute("ID");
					if (nodeId != null) {
						Node n = getNode(nodeId);
						if (n == null || n.getParentNode() == parentNode) {
							throw new IllegalStateException(String.format("No path found to node '%s'.", nodeId));
						} else {
							getPathForNode(stopNode, n, path);
						}
					}
				}
			} else {
				path.append(node.getNodeName());
			}
			return;
		}

		getPathForNode(stopNode, parentNode, path);

		path.append((char) 0x2E);
		path.append(node.getNodeName());

		if (stopNode == null) {
			nodePathCache.put(node, path.toString());
		}
	}
	
	public synchronized boolean isAutoValueMode() {
		return autoValueMode;
	}

	public synchronized void setAutoValueMode(boolean autoValueMode) {
		this.autoValueMode = autoValueMode;
	}

	public synchronized boolean isMetaInfoMode() {
		return metaInfoMode;
	}

	public synchronized void setMetaInfoMode(boolean metaInfoMode) {
		this.metaInfoMode = metaInfoMode;
	}

	public synchronized String getAutoValueSource() {
		return autoValueSource;
	}

	/**
	 * Setting a source always clears the date first, then copies the Date attribute of the element
	 * with that ID if it has one.
	 */
	public synchronized void setAutoValueSource(final String autoValueSource) {
		this.autoValueSource = autoValueSource;
		setAutoValueDate(null);

		// Determine autoValueDate from node with autoValueSource id
		if (autoValueSource != null) {
			Node sourceNode = getNode(autoValueSource);

			if (sourceNode != null && ((Element) sourceNode).hasAttribute(ATTRIBUTE_DATE)) {
				setAutoValueDate((((Element) sourceNode).getAttribute(ATTRIBUTE_DATE)));
			}
		}
	}

	public synchronized boolean isBatchMode() {
		return batchMode;
	}

	/**
	 * Enabling requires a batch manager. On switching from on to off the flag is cleared before
	 * flush runs, so the flush happens with batch mode already off.
	 */
	public synchronized void setBatchMode(boolean batchMode) {
		if (batchMode && batchManager == null)
			throw new IllegalArgumentException("Batch-Mode cannot be activated without batchManager instance.");

		if (this.batchMode && !batchMode) {
			this.batchMode = batchMode;
			batchManager.flush();
		} else {
			this.batchMode = batchMode;
		}
	}

	public synchronized BatchManager getBatchManager() {
		return batchManager;
	}

	public synchronized boolean isFireEvents() {
		return fireEvents;
	}

	public synchronized void setFireEvents(boolean fireEvents) {
		this.fireEvents = fireEvents;
	}

	public synchronized boolean isRollback() {
		return rollback;
	}

	public synchronized void setRollback(boolean rollback) {
		this.rollback = rollback;
	}

	public synchronized String getRollbackReason() {
		return rollbackReason;
	}

	public synchronized void setRollbackReason(String rollbackReason) {
		this.rollbackReason = rollbackReason;
	}

	/**
	 * When no name was set, the current root tag is taken and remembered; init renames the root to
	 * EPA only when a name was set before parsing.
	 */
	public synchronized String getRootElementName() {
		if (rootElementName == null) {
			if (getXML() != null && getXML().getDocumentElement() != null)
				rootElementName = xml.getDocumentElement().getTagName();
		}

		return rootElementName;
	}

	public synchronized void setRootElementName(String name) {
		this.rootElementName = name;
	}

	public synchronized String getAutoValueDate() {
		return autoValueDate;
	}

	public synchronized void setAutoValueDate(String autoValueDate) {
		this.autoValueDate = autoValueDate;
	}

	public static synchronized boolean isMetaInfoNodeName(String nodeName) {
		return (nodeName.equals("AttributeInfo") || nodeName.equals("CardinalityInfo") || nodeName.equals("MetaInfo")
				|| nodeName.equals("NodeInfo") || nodeName.equals("ConflictInfo"));
	}

	public synchronized void invalidateQueryCache() {
		invalidateQueryCache(true);
	}

	/**
	 * XPath results are always dropped; the ID cache may be kept for changes that move or rename
	 * no ID-bearing element.
	 */
	public synchronized void invalidateQueryCache(boolean invalidateGetNodesCache) {
		queryCache.clear();
		if (invalidateGetNodesCache)
			queryCacheGetNode.clear();
	}
	
	public synchronized boolean isTemporary() {
		return temporary;
	}

	public synchronized void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}
	
	public synchronized void setBatchManager(BatchManager batchManager) {
		this.batchManager = batchManager;
	}

	/**
	 * Delegates to the listener; without one the answer is false, and getContainerElement below
	 * returns null.
	 */
	public synchronized boolean isContainerElement(String element) {
		if (epaListener == null)
			return false;
		else
			return epaListener.isContainerElement(element);
	}

	public synchronized boolean needsSorting(String element) {
		if (epaListener == null)
			return false;
		else
			return epaListener.needsSorting(element);
	}

	public synchronized boolean isElementForContainer(String element) {
		if (epaListener == null)
			return false;
		else
			return epaListener.isElementForContainer(element);
	}

	public synchronized String getContainerElement(String containerName) {
		if (epaListener == null)
			return null;
		else
			return epaListener.getContainerElement(containerName);
	}

	/**
	 * Copies and merges the node from a source document with the specified ID to another node in the target document
	 * with the specified ID.
	 * 
	 * @param strict True if unspecified attributes should be removed
	 */
	public synchronized void copy(String sourceId, String targetId, boolean copyChildren, boolean merge,
			boolean strict, boolean deleteSurplus) {
		copy(sourceId, targetId, copyChildren, merge, strict, deleteSurplus, null, null);
	}

	/**
	 * Copies and merges the node from a source document with the specified ID to another node in the target document
	 * with the specified ID.
	 * 
	 * @param strict
	 *            True if unspecified attributes should be removed
	 */
	public synchronized void copy(String sourceId, String targetId, boolean copyChildren, boolean merge,
			boolean strict, boolean deleteSurplus, Collection<String> reservedAttributes,
			Collection<String> excludedNodes) {
		copy(sourceId, targetId, copyChildren, merge, strict, deleteSurplus, reservedAttributes, excludedNodes, false);
	}

	/**
	 * Copies and merges the node from a source document with the specified ID to another node in the target document
	 * with the specified ID.
	 * 
	 * @param strict
	 *            True if unspecified attributes should be removed
	 */
	public synchronized void copy(String sourceId, String targetId, boolean copyChildren, boolean merge,
			boolean strict, boolean deleteSurplus, Collection<String> reservedAttributes,
			Collection<String> excludedNodes, boolean sameTypeMerge) {
		// An unknown source ID is logged and sets rollback instead of throwing.
		Element source = (Element) getNode(sourceId);

		if (source == null) {
			LOGGER.error(String.format("Quellknoten '%s' existiert nicht.", sourceId));
			setRollback(true);
			return;
		}

		copy(source, targetId, copyChildren, merge, strict, deleteSurplus, reservedAttributes, excludedNodes,
				sameTypeMerge);
	}

	/**
	 * Copies and merges a node from another document to a target document with the specified ID.
	 * 
	 * @param strict
	 *            True if unspecified attributes should be removed
	 */
	public synchronized void copy(Element source, String targetId, boolean copyChildren, boolean merge, boolean strict,
			boolean deleteSurplus, Collection<String> reservedAttributes, Collection<String> excludedNodes) {
		copy(source, targetId, copyChildren, merge, strict, deleteSurplus, reservedAttributes, excludedNodes, false);
	}

	/**
	 * Copies and merges a node from another document to a target document with the specified ID.
	 * 
	 * @param strict True if unspecified attributes should be removed
	 */
	public synchronized void copy(Element source, String targetId, boolean copyChildren, boolean merge, boolean strict,
			boolean deleteSurplus, Collection<String> reservedAttributes, Collection<String> excludedNodes,
			boolean sameTypeMerge) {
		// An unknown target, a tag mismatch when merging without sameTypeMerge, or an excluded
		// source tag all end the copy; the first two also set rollback.
		Element target = (Element) getNode(targetId);

		if (target == null) {
			LOGGER.error(String.format("Zielknoten '%s' existiert nicht.", targetId));
			setRollback(true);
			return;
		}

		if (!sameTypeMerge)
			if (merge && !source.getTagName().equals(target.getTagName())) {
				LOGGER.error("Das Zusammenführen von Knoten gelingt nur mit Knoten des gleichen Typs.");
				setRollback(true);
				return;
			}

		if (excludedNodes != null && excludedNodes.contains(source.getTagName())) {
			return;
		}

		// Merge builds an attribute-only element with the target's tag, ID and NaturalID, plus in
		// strict mode the target's reserved values. It then adds the source attributes except ID,
		// NaturalID and reserved names. Target <Item ID="5"> with source <Item B="2"/> gives <Item
		// ID="5" B="2" />, which updateNode applies without triggering workflow.
		if (merge) {
			boolean oldIgnoreMissingAttributes = isIgnoreMissingAttributes();
			try {
				if (strict)
					setIgnoreMissingAttributes(false); // unspecified
														// attributes may be
														// deleted later

				StringBuilder xml = new StringBuilder();
				xml.append("<");
				xml.append(target.getTagName());
				xml.append(" ");

				// make sure IDs are taken along! this is *very* important
				String id = target.getAttribute("ID");
				if (id != null)
					xml.append(String.format("ID=\"%s\" ", id));
				String naturalID = target.getAttribute("NaturalID");
				if (naturalID != null && naturalID.length() != 0)
					xml.append(String.format("NaturalID=\"%s\" ", TextUtils.makeXMLConform(naturalID)));

				if (strict && reservedAttributes != null) {
					for (String attribute : reservedAttributes) {
						if (target.hasAttribute(attribute)) // Be sure to take
															// over reserved
															// values
							xml.append(String.format("%s=\"%s\" ", attribute,
									TextUtils.makeXMLConform(target.getAttribute(attribute))));
					}
				}

				NamedNodeMap attributes = source.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					Node attribute = attributes.item(i);

					String attributeName = attribute.getNodeName();

					if (reservedAttributes != null && reservedAttributes.contains(attributeName))
						continue; // preserve reserved value

					String attributeValue = attribute.getNodeValue();
					if (!ATTRIBUTE_ID.equals(attributeName) && !"NaturalID".equals(attributeName))
						xml.append(String.format("%s=\"%s\" ", attributeName,
								TextUtils.makeXMLConform(attributeValue)));
				}

				xml.append("/>");

				updateNode(xml.toString(), false);

				// Stops as soon as anything during the update set the rollback flag; the finally
				// restores ignoreMissingAttributes even when updateNode throws.
				if (isRollback())
					return;
			} finally {
				if (strict)
					setIgnoreMissingAttributes(oldIgnoreMissingAttributes);
			}

			// MetaInfo-type children are skipped. Each other source child merges into the first
			// target child with the same tag that has not been merged yet, and mergedChildIds
			// stops two source children from landing in the same target child. Unmatched children
			// are copied as new elements, and reserved attributes are not passed down. Example:
			// two source Dose children against one target Dose means the first merges and the
			// second is added.
			if (copyChildren) {
				// Copy children
				Node subNode = source.getFirstChild();
				Set<String> mergedChildIds = new HashSet<>();
				// This snapshot is taken before merging, so children added during the merge are
				// never removed by deleteSurplus.
				Set<String> existingChildIds = new HashSet<>();
				for (Node c = target.getFirstChild(); c != null; c = c.getNextSibling())
					if (c.getNodeType() == Node.ELEMENT_NODE)
						existingChildIds.add(((Element) c).getAttribute(ATTRIBUTE_ID));
				while (subNode != null) {
					if (subNode.getNodeType() == Node.ELEMENT_NODE) {
						if (isMetaInfoNodeName(subNode.getNodeName())) {
							subNode = subNode.getNextSibling();
							continue;
						}

						Node subNode2 = target.getFirstChild();
						boolean found = false;
						while (subNode2 != null) {
							if (subNode2.getNodeType() == Node.ELEMENT_NODE) {
								String id = ((Element) subNode2).getAttribute(ATTRIBUTE_ID);

								// merge node with same ID
								if (id != null && subNode2.getNodeName().equals(subNode.getNodeName())) {
									if (mergedChildIds.contains(id)) {
										subNode2 = subNode2.getNextSibling();
										continue;
									}

									found = true;
									mergedChildIds.add(id);

									copy((Element) subNode, id, copyChildren, merge, strict, deleteSurplus, null,
											excludedNodes);
									if (isRollback())
										// break out of recursion as fast as
										// possible
										return;

									break;
								}
							}
							subNode2 = subNode2.getNextSibling();
						}

						if (!found) {
							// Create new Element
							copy((Element) subNode, targetId, true, false, strict, deleteSurplus, null,
									excludedNodes);
							if (isRollback())
								// break out of recursion as fast as
								// possible
								return;
						}

					} else if (subNode.getNodeType() == Node.TEXT_NODE) {
						String value = subNode.getNodeValue();
						// updateNode replaces the target with an element carrying only its ID and
						// this text.
						String xmlString = String.format("<%s ID=\"%s\">%s</%s>", target.getNodeName(), targetId,
								TextUtils.makeXMLConform(value), target.getNodeName());
						updateNode(xmlString, false);
					}

					subNode = subNode.getNextSibling();
				}

				// Each surplus child goes through deleteNode with workflow enabled, so handlers
				// and the listener run for every removal.
				if (deleteSurplus) {
					NodeList nl = target.getChildNodes();

					// Runs backwards, so removing a child does not shift the indexes still to be
					// visited. Element children that existed before and were not merged are deleted, while
					// MetaInfo-type children are kept.
					for (int j = nl.getLength() - 1; j >= 0; j--) {
						Node child = nl.item(j);

						if (child.getNodeType() != Node.ELEMENT_NODE)
							continue;
						if (isMetaInfoNodeName(child.getNodeName()))
							continue;

						String id = ((Element) child).getAttribute(ATTRIBUTE_ID);

						if (existingChildIds.contains(id) && !mergedChildIds.contains(id)) {
							deleteNode(id);
						}
					}
				}
			}
		} else {
			// source Element from other document: clone node and remove id
			Element clone = (Element) source.cloneNode(true);
			EpaUtils.doForEachElement(clone, new EpaUtils.Visitor() {
				
				@Override
				public synchronized boolean visitNode(Element e) {
					if (e.hasAttribute(ATTRIBUTE_ID)) {
						e.removeAttributeNS(null, ATTRIBUTE_ID);
					}
					return true;
				}
			});

			addNode(targetId, EpaUtils.toString(this, null, clone, true, true, null));

		}
	}
	
	/**
	 * Copies the parsed document deeply, or, when nothing was parsed yet, stores the serialized
	 * text, which parses this instance first. The root name, pending ID, temporary flag and
	 * revision are carried over, validation state is reset, and the listener, batch manager,
	 * caches and modes are not copied.
	 */
	public synchronized EPA getReadOnlyClone() {
		EPA clone = new EPA();
		if (xml != null) {
			clone.xml = (Document) xml.cloneNode(true);
			clone.data = null;
		} else {
			clone.xml = null;
			clone.data = toString();
		}
		
		clone.rootElementName = rootElementName;
		clone.id = id;
		clone.temporary = temporary;
		clone.valid = false;
		clone.validated = false;
		clone.revision = revision;
		
		return clone;
	}

	/**
	 * Temporary instances always report no checker, whatever was set.
	 */
	public synchronized EpaAccessChecker getAccessChecker() {
		if (isTemporary()) // no authorization for temporary epas
			return null;

		return accessChecker;
	}

	public synchronized void setAccessChecker(EpaAccessChecker checker) {
		accessChecker = checker;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	/**
	 * Registers the element under its ID in the ID cache; elements without an ID are ignored.
	 */
	public void updateQueryCache(Element e) {
		if (e.hasAttribute(ATTRIBUTE_ID)) {
			String id = e.getAttribute(ATTRIBUTE_ID);
			
			queryCacheGetNode.put(id, e);
		}
	}

	public void removeFromQueryCache(String id) {
		queryCacheGetNode.remove(id);
		queryCache.remove("//*[@" + ATTRIBUTE_ID + "=\"" + id + "\"]");
	}
	
	/**
	 * Interface for update handler.
	 */
	public static interface UpdateHandler {
		public UpdateHandlerResult preAdd(EPA epa, String parentID, Element newXML);
		public boolean preUpdate(EPA epa, Element newXML);
		public boolean preDelete(EPA epa, String id);
		
		public boolean postAdd(EPA epa, String parentID, Element xml);
		public boolean postUpdate(EPA epa, Element xml);
		public boolean postDelete(EPA epa, String id);
	}
	
	/**
	 * Returned from preAdd: mustRollback aborts the add, and a non-null updateInstead turns the
	 * add into updateNode with that element.
	 */
	public static interface UpdateHandlerResult {
		public Element updateInstead();
		public boolean mustRollback();
	}
	
	/**
	 * The backing set ignores a handler that is already registered.
	 */
	public static void registerUpdateHandler(UpdateHandler h) {
		updateHandlers.add(h);
	}
	
	/**
	 * The first false stops the loop, so later handlers are not asked; the same holds for the
	 * other pre and post loops below.
	 */
	private boolean firePreUpdateNode(Element xml) {
		for (UpdateHandler h : updateHandlers)
			if (!h.preUpdate(this, xml))
				return false;
		
		return true;
	}
	
	/**
	 * Handlers are asked in the set's iteration order, which the concurrent set does not define.
	 * Once one redirects to an update, later handlers get preUpdate on that element instead of
	 * preAdd, and a false turns the result into a rollback that keeps the element. A mustRollback
	 * result returns at once, and a later preAdd result replaces an earlier non-redirecting one.
	 */
	private UpdateHandlerResult firePreAddNode(String parentId, Element xml) {
		UpdateHandlerResult res = null;
		
		// Ignore/Overwrite logic
		for (UpdateHandler h : updateHandlers) {
			if (res != null && res.updateInstead() != null) {
				if (!h.preUpdate(this, res.updateInstead())) {
					final UpdateHandlerResult lres = res;
					return new UpdateHandlerResult() {
						
						@Override
						public boolean mustRollback() {
							return true;
						}
						
						@Override
						public Element updateInstead() {
							return lres.updateInstead();
						}
					};
				}
			} else {
				res = h.preAdd(this, parentId, xml);
				if (res != null && res.mustRollback())
					return res;
			}
		}
		
		return res;
	}
	
	private boolean firePreDeleteNode(String id) {
		for (UpdateHandler h : updateHandlers)
			if (!h.preDelete(this, id))
				return false;
		return true;
	}
	
	private boolean firePostUpdateNode(Element xml) {
		for (UpdateHandler h : updateHandlers)
			if (!h.postUpdate(this, xml))
				return false;
		return true;
	}
	
	private boolean firePostAddNode(String parentId, Element xml) {
		
		for (UpdateHandler h : updateHandlers)
			if (!h.postAdd(this, parentId, xml))
				return false;
		return true;
	}
	
	private boolean firePostDeleteNode(String id) {
		for (UpdateHandler h : updateHandlers)
			if (!h.postDelete(this, id))
				return false;
		return true;
	}

	/**
	 * Returns the counter object itself, so increments by callers change this instance's counter.
	 */
	public AtomicLong getNodeIdCounter() {
		return nodeIdCounter;
	}
}
