package com.id.shared.app.epa;

import com.id.shared.app.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Klasse zum erweiterten Performanten navigieren im Hauptspeicher.
 */
final public class EpaPerformanceUtils {

	private static Logger logger = LoggerFactory.getLogger(EpaPerformanceUtils.class);

	/**
	 * Das ID-Attribut.
	 */
	public static final String ATTR_ID = "ID";
	
	/**
	 * Strategie für die Suche nach einem Node im Speicher
	 */
	public static interface NodeFinder {
	
		/** Das Präfix der Node-IDs, für die dieser Finder zuständig ist. */
		String getNodeIdPrefix();
		
		/**
		 * Suche einen Node-Referenz innerhalb des Hauptspeichers
		 */
		Element findById(Node node, String id);
	}
	
	/**
	 * Generic NodeFinder, der mittels eines Präfix und der möglichen Pfade einen Element-Node suchen kann. 
	 */
	private static class GenericNodeFinder implements NodeFinder {
		
		private String nodeIdPrefix;
		
		private List<String[]> paths = new ArrayList<String[]>();
		
		public GenericNodeFinder(String nodeIdPrefix, String... pathStrings) {
			this.nodeIdPrefix = nodeIdPrefix;
			for (String pathString : pathStrings)
				addPossiblePath(pathString);
		}
		
		/**
		 * Fügt eine mögliche Pfad-Konstellation für das Durchlaufen der XML Datei hinzu.
		 */
		private void addPossiblePath(String path) {
			String[] segments = path.split("/");
			paths.add(segments);
		}
		
		public String getNodeIdPrefix() {
			return nodeIdPrefix;
		}

		/**
		 * {@inheritDoc}
		 */
		public Element findById(Node nodeState, String nodeId) {
			Element parent = getElementFromNode(nodeState);
			// Only element and document nodes can start a search; a document starts at its root
			// element, anything else returns null.
			if (parent == null || nodeHasNodeId(parent,nodeId)) 
				// fast case: The node _is_ indeed the node we're looking for.
				return parent;

			String parentNodeName = parent.getNodeName();
			// Paths are tried in registration order and the first hit wins; paths not containing
			// the start element's tag are skipped.
			for (String[] path : paths) {
				// prüfen, ob dieser Node im Pfad vorkommt..
				int pos = getPositionOnPath(parentNodeName, path);
				if (pos == -1) continue;

				// Lass uns den Pfad durchlaufen:
				Element element = tryToFindNodeOnPath(nodeId, parent, path, pos);
				if (element != null)
					return element;
			}
			return null;
		}
		
		private Element getElementFromNode(Node elem) {
			if (elem == null)
				return null;
			if (elem.getNodeType() == Node.ELEMENT_NODE)
				return (Element)elem;
			if (elem.getNodeType() == Node.DOCUMENT_NODE)
				return ((Document)elem).getDocumentElement();
			return null;
		}
		
		private boolean nodeHasNodeId(Element node, String nodeId) {
			return nodeId.equals(node.getAttribute(ATTR_ID));
		}
		
		/**
		 * Versuche einen Node auf dem angegebenen Pfad zu finden. pathIdx ist dabei die Position, bis zu welcher der Pfad bereits hundertprozentig sicher durchlaufen wurde (vgl. Return im Method Body)
		 */
		@SuppressWarnings("null")
		private Element tryToFindNodeOnPath(String nodeId, Element subParent, String[] path, int pathIdx) {
			if (subParent == null || subParent.getAttribute("ID").equals(nodeId)) {
				// Da haben wir ihn.
				return subParent;
			}
			
			// Descends depth-first only along the remaining segments, so recursion depth is
			// bounded by the path length.
			if (pathIdx < path.length - 1) {
				// Es gibt eine oder mehrere Möglichkeiten wie wir den Node auf dem übrigen Pfads erreichen können..
				int idx = pathIdx + 1;
				for (Element elem : XmlUtils.getChildrenWithTagName(subParent,path[idx])) {
					// Zweige Rekursiv vom Objekt ab..
					Element possibleTargetElement = tryToFindNodeOnPath(nodeId, elem, path, idx);
					if (possibleTargetElement != null) {
						
						return possibleTargetElement;
					}
				}
			}
			
			// Leider, leider haben wir hier keine Chance mehr den Node zu finden...
			return null;
		}
		
		/**
		 * Only the first occurrence counts, so a tag repeated on one path is continued from its
		 * earliest position.
		 */
		private int getPositionOnPath(String parentNodeName, String[] path) {
			for (int i = 0; i < path.length; i ++) {
				if (path[i].equals(parentNodeName)) return i;
			}
			return -1;
		}
	}

	private static class NodeListAdapter implements NodeList {

		private final List<Node> result;
		
		public NodeListAdapter(List<Node> result) {
			this.result = result;
		}
		
		public Node item(int i) {
			return result.get(i);
		}

		public int getLength() {
			return result.size();
		}
		
	}
	
	private static Map<String,NodeFinder> finders;

	/**
	 * Die Entities, für die kein NodeFinder registriert wird.
	 */
	private static Set<String> ignoreEntities;
	
	static {
		// Built once at class load; an exception while reading the schema makes class
		// initialization fail.
		finders = new ConcurrentHashMap<String,NodeFinder>();
		ignoreEntities = new HashSet<String>();

		Map<String, List<String>> map = getElementTypesAndPaths(
				ContainerSchema.getContainerSchemaInfo(ContainerSchema.getBigContainerSchema("epa.xsd")));

		ignoreEntities.add("Item_DRGCatalog");
		ignoreEntities.add("PEPPComplete_PaymentResult");
		ignoreEntities.add("LaboratoryValueCheckItem");
		ignoreEntities.add("PEPPCompleteEntry_PEPPComplete");
		ignoreEntities.add("PaymentStay");
		ignoreEntities.add("Sample");
		ignoreEntities.add("DRGCatalog_PaymentResult");
		ignoreEntities.add("Antibiotic");
		ignoreEntities.add("WebForms_Case");
		ignoreEntities.add("PharmaCheckItem");
		ignoreEntities.add("DRG_PaymentResult");
		ignoreEntities.add("PEPPEntry_PEPP");
		ignoreEntities.add("PaymentResults_Case");
		ignoreEntities.add("PaymentResult_PaymentResults");
		ignoreEntities.add("PharmaCheck_Checks");	
		ignoreEntities.add("DRGProceed_PaymentResult");
		ignoreEntities.add("Checks_Case");
		ignoreEntities.add("Pathogen");
		ignoreEntities.add("Item_PEPPEntry");
		ignoreEntities.add("PEPP_PaymentResult");
		ignoreEntities.add("Item_DRG");
		ignoreEntities.add("Item_PEPPCompleteEntry");
		
		// Every schema entity except the ignored ones gets a finder, keyed by its entity name,
		// which getNodeFinder matches against the id prefix.
		for (Map.Entry<String, List<String>> entry : map.entrySet()) 
		{
			if(ignoreEntities.contains(entry.getKey()))			
				continue;			
			addFinder(new GenericNodeFinder(entry.getKey(), entry.getValue().toArray(new String[entry.getValue().size()])));
		
		}
		
		logger.info(String.format("%d ID LOGIK Container NodeFinder instances registered.", finders.size()));
	}
	
	/**
	 * Fügt einen Finder hinzu.
	 */
	private static void addFinder(NodeFinder finder) {
		// A later finder with the same prefix replaces an earlier one.
		finders.put(finder.getNodeIdPrefix(), finder);
	}
	
	/**
	 * The list of useful element-types and possible paths on which an element of this type can be found.
	 */
	public static Map<String, List<String>> getElementTypesAndPaths(ElementType elemType) {
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		getElementTypesAndPathsRec(elemType, null, map);
		return map;
	}
	
	/**
	 * Method to be called recursively in order to fill the map with the entity path information.
	 */
	private static void getElementTypesAndPathsRec(ElementType elemType, String soFarPath, Map<String, List<String>> map) {
		String elementName = elemType.getTagName();
		String entityName = elementName;
		// Virtual types are keyed as tag, "_" and parent tag, so the same tag under different
		// parents gets separate entries.
		if (elemType.isVirtual() && elemType.getParent() != null) {
			entityName = elemType.getTagName() + "_" + elemType.getParent().getTagName();
		}
		List<String> paths = map.get(entityName);
		if (paths == null) {
			paths = new ArrayList<String>();
			map.put(entityName, paths);
		}
		// gather info on path under which this entity can be found
		String currentPath = (soFarPath == null) ? elementName : soFarPath + "/" + elementName;
		paths.add(currentPath);
		// recursively find paths of children
		for (ElementType child : elemType.getChildren()) {
			getElementTypesAndPathsRec(child, currentPath, map);
		}
	}
	
	
	private EpaPerformanceUtils() {
		// Keine Instanzierung
	}

	/**
	 * Liefert zu einer XPath Query die NodeList der Objekte, die über ihren
	 * TagName zu finden sind. Bei komplizierteren Anfragen wird null zurückge-
	 * liefert.
	 * 
	 * Voraussetzungen: kein @, keine eckigen und keine runden Klammern im Pfad
	 * 
	 */
	public static NodeList optimizedEpaQueryList(Element epa, String xPath) {
		// Attribute tests, predicates and function calls cannot be answered by walking tag names;
		// null means the query is not handled here.
		if (xPath == null || xPath.contains("@") || xPath.contains("[")
				|| xPath.contains("(")) {
			return null;
		}

		// zusammengesetzte unions auflösen
		String[] unionPaths = xPath.split("[|]", -1);
		if (unionPaths.length > 1) {

			List<Node> result = new ArrayList<Node>();
			for (String unionPath : unionPaths) {
				NodeList list = optimizedEpaQueryList(epa, unionPath);
				if (list == null)
					return null;
				for (int i = 0; i < list.getLength(); i++) {
					Node elem = list.item(i);
					result.add(elem);
				}
			}
			return new NodeListAdapter(result);
		} else {
			// Pfad ermitteln
			String[] tagNames = xPath.split("[/]", -1);
			for (String tagName : tagNames) {
				if (tagName.length() == 0 || tagName.equals(".") || tagName.equals("..")
						|| !tagName.equals(tagName.trim())) {
					return null;
				}
			}
			List<Node> result = new ArrayList<Node>();
			collectElements(epa, tagNames, result, 0);
			return new NodeListAdapter(result);
		}
	}
	
	private static void collectElements(Element elem, String[] tagNames, List<Node> result, int level) {
		for (Element child : XmlUtils.getChildrenWithTagName(elem, tagNames[level])) {
			// Only elements matching the last segment are collected; earlier matches only lead
			// further down.
			if (level == tagNames.length -1) {
				result.add(child);
			} else {
				collectElements(child, tagNames, result, level + 1);
			}
		}
	}

	public static String getNodePrefix(String nodeId) {
		// Splits at the last underscore, so "Item_DRG_5" gives "Item_DRG", matching virtual entity
		// keys. An id without an underscore yields null and so no finder.
		int pos = nodeId.lastIndexOf('_');
		if (pos == -1)
			return null;
		return nodeId.substring(0, pos);
	}
	
	public static NodeFinder getNodeFinder(String nodeId) {
		String prefix = getNodePrefix(nodeId);
		if (prefix == null) {
			return null;
		}
		return finders.get(prefix);
	}
}
