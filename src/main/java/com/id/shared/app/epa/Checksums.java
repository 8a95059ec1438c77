/*
 * Computes SHA-1 checksums over parts of an EPA document chosen by an XPath scope query. checksum
 * runs the scope query and turns each selected node into a canonical string with node2String,
 * which sorts attributes by name and child elements by ID and drops excluded paths. It can then
 * append the nodes reached by a second, per-node query and hashes the result. Depending on
 * ChecksumMode the result holds one checksum over all nodes, one child ChecksumResult per node
 * built by addChecksumForNode, or both. The second query is either compiled XPath, whose variables
 * read attributes of the current node through a shared NodeAttributeVariableResolver, or the
 * hand-written DOM walk in QueryHelper.
 */
package com.id.shared.app.epa;

import com.id.shared.app.util.TextUtils;
import com.id.shared.app.util.XmlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathVariableResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Checksums
{
	private static final Logger logger = LoggerFactory.getLogger(Checksums.class);

	private static final String ENCODING_UTF_8		= "UTF-8";

	private static final String ATTRIBUTE_ID = "ID";

	private Checksums()
	{
		// no instances of this class are allowed
	}

	/**
	 * COMPLETE fills only the overall checksum, FOREACH only the per-node children, BOTH fills
	 * both.
	 */
	public enum ChecksumMode
	{
		COMPLETE, FOREACH, BOTH
	}

	/**
	 * Result tree: the top-level result never gets an identifier, and children stays null until
	 * the first per-node entry is added, so it is null under COMPLETE mode or when nothing
	 * matched.
	 */
	public static class ChecksumResult
	{
		private String identifier;
		private String checksum;
		private Collection<ChecksumResult> children;

		public Collection<ChecksumResult> getChildren()
		{
			return children;
		}

		public String getIdentifier()
		{
			return identifier;
		}

		public void setIdentifier(String identifier)
		{
			this.identifier = identifier;
		}

		public String getChecksum()
		{
			return checksum;
		}

		public void setChecksum(String checksum)
		{
			this.checksum = checksum;
		}

		public void setChildren(Collection<ChecksumResult> children)
		{
			this.children = children;
		}
	}

	public static ChecksumResult checksum(EPA epa, String scopeQuery, ChecksumMode mode)
	{
		return Checksums.checksum(epa, scopeQuery, mode, null);
	}

	public static ChecksumResult checksum(EPA epa, String scopeQuery, ChecksumMode mode, String additionalChecksumQuery)
	{
		return checksum(epa, scopeQuery, mode, additionalChecksumQuery, null);
	}

	/**
	 * Each constant keeps the XPath text it stands for and answers it in getResult by walking the
	 * DOM directly.
	 */
	private static enum QueryHelper
	{
		GET_DOSESCHEMA_FOR_ADMINISTRATION("../../Prescriptions/Prescription[@ID=$Prescription]/DoseSchemas/DoseSchema[@ID=$DoseSchema]")
		{
			@Override
			public NodeList getResult(final Node node)
			{
				// Only Administration elements carry the Prescription and DoseSchema attributes
				// that the expression's variables read; any other node yields null, which
				// getAdditionalText treats as an empty match.
				if ((node.getNodeType() != Node.ELEMENT_NODE) || !"Administration".equals(node.getNodeName()))
				{
					return null;
				}

				final Element administration = (Element)node;
				final String prescriptionID = administration.getAttribute("Prescription");
				final String doseSchemaID = administration.getAttribute("DoseSchema");
				if (TextUtils.isEmpty(prescriptionID) || TextUtils.isEmpty(doseSchemaID))
				{
					return null;
				}

				try
				{
					// Mirrors the ../.. step: the grandparent of the administration holds the
					// Prescriptions container. A cast fails with ClassCastException if the
					// structure differs, and the catch below turns that into null.
					final Element moProcedure = (Element)((Element)administration.getParentNode()).getParentNode();
					for (Node child = XmlUtils.getChildWithName(moProcedure, "Prescriptions").getFirstChild(); (child != null); child = child.getNextSibling())
					{
						if (child.getNodeType() != Node.ELEMENT_NODE)
						{
							continue;
						}

						final Element prescription = (Element)child;
						if (!"Prescription".equals(prescription.getNodeName()) || !prescriptionID.equals(prescription.getAttribute("ID")))
						{
							continue;
						}

						for (Node subchild = XmlUtils.getChildWithName(prescription, "DoseSchemas").getFirstChild(); (subchild != null); subchild = subchild.getNextSibling())
						{
							if (subchild.getNodeType() != Node.ELEMENT_NODE)
							{
								continue;
							}

							final Element doseSchema = (Element)subchild;
							if ("DoseSchema".equals(doseSchema.getNodeName()) && doseSchemaID.equals(doseSchema.getAttribute("ID")))
							{
								// Returns the first DoseSchema with the wanted ID under the first
								// Prescription with the wanted ID that has one; the list ignores
								// the index and always reports length one.
								return new NodeList()
								{
									@Override
									public Node item(int index)
									{
										return doseSchema;
									}
									@Override
									public int getLength()
									{
										return 1;
									}
								};
							}
						}
					}

					return null;
				}
				catch (RuntimeException e)
				{
					// Runtime errors during the walk are logged and reported as no match, so the
					// checksum still proceeds with empty braces for this node.
					logger.error("Error (fast-)evaluating query " + name() + " for node " + node2String(node), e);
					return null;
				}
			}
		};

		private String xpathExpression;

		private QueryHelper(String xpathExpression)
		{
			this.xpathExpression = xpathExpression;
		}

		public abstract NodeList getResult(Node node);
	}

	/**
	 * Returns null when the scope query yields null, when the additional query cannot be compiled,
	 * or when evaluating it fails for any node. excludeAttributes is a comma-separated list of
	 * path suffixes passed down to serializeRec.
	 */
	public static ChecksumResult checksum(EPA epa, String scopeQuery, ChecksumMode mode, String additionalChecksumQuery, String excludeAttributes)
	{
		final ChecksumResult finalResult = new ChecksumResult();
		Object queryResult = epa.query(scopeQuery, XPathConstants.NODESET);

		if (queryResult == null)
		{
			return null;
		}

		XPathExpression additionalQuery = null;
		QueryHelper additionalQueryHelper = null;

		List<String> excludeAttributesList = null;
		if (excludeAttributes != null)
		{
			excludeAttributesList = new ArrayList<String>();
			// The -1 limit keeps trailing empty pieces, which the isEmpty check then drops, so
			// "a,,b," becomes [a, b].
			for (String s : excludeAttributes.split(",", -1))
			{
				if (!TextUtils.isEmpty(s))
				{
					excludeAttributesList.add(s);
				}
			}
		}

		NodeAttributeVariableResolver nodeAttributeVariableResolver = null;
		// The resolver exists only when there is an additional query; getAdditionalText checks for
		// it before use.
		if (TextUtils.isEmpty(additionalChecksumQuery))
		{
			additionalQuery = null;
		}
		else
		{
			try
			{
				nodeAttributeVariableResolver = new NodeAttributeVariableResolver();
				// this well-known query is evaluated by a hand-written DOM walk instead of XPath
				if ("../../Prescriptions/Prescription[@ID=$Prescription]/DoseSchemas/DoseSchema[@ID=$DoseSchema]".equals(additionalChecksumQuery))
				{
					additionalQueryHelper = QueryHelper.GET_DOSESCHEMA_FOR_ADMINISTRATION;
				}
				else
				{
					additionalQuery = EPA.buildQuery(epa, additionalChecksumQuery, nodeAttributeVariableResolver);
				}
			}
			catch (XPathExpressionException e)
			{
				logger.error("XPath expression exception", e);
				return null;
			}
		}

		String currentChecksumSource = "";
		if (queryResult instanceof NodeList)
		{
			final NodeList nodeList = (NodeList)queryResult;
			if (nodeList.getLength() > 1)
			{
				final StringBuilder currentChecksumSourceBuilder = new StringBuilder();
				final List<Node> nodeSet = new ArrayList<Node>();
				for (int i = 0; i < nodeList.getLength(); ++i)
				{
					nodeSet.add(nodeList.item(i));
				}
				// Elements sort before other nodes. Elements compare by their ID attribute, which
				// getAttribute returns as an empty string when it is absent; other nodes compare
				// by type|name|value. This makes the checksum independent of query order, and
				// because the sort is stable, equal keys keep query order.
				Collections.sort(nodeSet, new Comparator<Node>()
				{
					@Override
					public int compare(Node node1, Node node2)
					{
						Element e1 = null;
						Element e2 = null;
						if (node1 instanceof Element)
						{
							e1 = (Element)node1;
						}
						if (node2 instanceof Element)
						{
							e2 = (Element)node2;
						}
						if ((e1 != null) && (e2 != null))
						{
							return e1.getAttribute("ID").compareTo(e2.getAttribute("ID"));
						}
						else if ((e1 == null) && (e2 == null))
						{
							return (node1.getNodeType() + "|" + node1.getNodeName() + "|" + node1.getNodeValue())
									.compareTo((node2.getNodeType() + "|" + node2.getNodeName() + "|" + node2.getNodeValue()));
						}
						else
						{
							if (e1 != null)
							{
								return -1;
							}
							return 1;
						}
					}
				});
				for (Node node : nodeSet)
				{
					if (currentChecksumSourceBuilder.length() != 0)
					{
						currentChecksumSourceBuilder.append("\n");
					}

					// The combined builder receives the plain serialization here, before the
					// additional text is attached, so in this branch the additional text reaches
					// only the per-node checksums, while the single-node branches below also hash
					// it into the overall checksum.
					String nodeString = node2String(node, excludeAttributesList);
					currentChecksumSourceBuilder.append(nodeString);

					if (node.getNodeType() == Node.ELEMENT_NODE && !TextUtils.isEmpty(additionalChecksumQuery))
					{
						StringBuilder additionalText = getAdditionalText(additionalQuery, additionalQueryHelper, nodeString, additionalChecksumQuery, node,
								excludeAttributesList, nodeAttributeVariableResolver);

						if (additionalText == null)
						{
							return null;
						}

						nodeString = additionalText.toString();
					}

					if (mode != ChecksumMode.COMPLETE)
					{
						addChecksumForNode(finalResult, node, nodeString);
					}
				}
				currentChecksumSource = currentChecksumSourceBuilder.toString();
			}
			else if (nodeList.getLength() == 1)
			{
				Node node = nodeList.item(0);
				currentChecksumSource = node2String(node, excludeAttributesList);
				if (node.getNodeType() == Node.ELEMENT_NODE && !TextUtils.isEmpty(additionalChecksumQuery))
				{
					StringBuilder additionalText = getAdditionalText(additionalQuery, additionalQueryHelper, currentChecksumSource, additionalChecksumQuery, node,
							excludeAttributesList, nodeAttributeVariableResolver);

					if (additionalText == null)
					{
						return null;
					}

					currentChecksumSource = additionalText.toString();
				}

				if (mode != ChecksumMode.COMPLETE)
				{
					addChecksumForNode(finalResult, node, currentChecksumSource);
				}
			}
		}
		else if (queryResult instanceof Node)
		{
			Node node = (Node)queryResult;
			currentChecksumSource = node2String(node, excludeAttributesList);
			if (node.getNodeType() == Node.ELEMENT_NODE && !TextUtils.isEmpty(additionalChecksumQuery))
			{
				StringBuilder additionalText = getAdditionalText(additionalQuery, additionalQueryHelper, currentChecksumSource, additionalChecksumQuery, node,
						excludeAttributesList, nodeAttributeVariableResolver);

				if (additionalText == null)
				{
					return null;
				}

				currentChecksumSource = additionalText.toString();
			}
			if (mode != ChecksumMode.COMPLETE)
			{
				addChecksumForNode(finalResult, node, currentChecksumSource);
			}
		}

		// An empty source is still hashed, so an empty scope gives the SHA-1 of the empty string
		// rather than null.
		if (TextUtils.isEmpty(currentChecksumSource))
		{
			logger.info(String.format("Empty string for checksum scope '%s'.", scopeQuery));
		}

		if (mode != ChecksumMode.FOREACH)
		{
			finalResult.setChecksum(TextUtils.sha1(currentChecksumSource));
		}

		return finalResult;
	}

	/**
	 * Answers every XPath variable $name with the attribute name of the element set last, so
	 * $Prescription resolves to that element's Prescription attribute; with no element set, each
	 * variable resolves to null. One instance is reused for all nodes of a checksum call, so
	 * setElement must come before each evaluation.
	 */
	public static class NodeAttributeVariableResolver implements XPathVariableResolver
	{
		private Element element;

		public Element getElement()
		{
			return element;
		}

		public void setElement(Element element)
		{
			this.element = element;
		}

		@Override
		public Object resolveVariable(QName variableName)
		{
			if (element == null)
			{
				return null;
			}
			return element.getAttribute(variableName.getLocalPart());
		}
	}

	/**
	 * Builds nodeString{ followed by one newline and serialization per matched node, then }. A
	 * single Node result is appended without a newline. Returns null only on an XPath evaluation
	 * error, which makes checksum return null; a null result from the helper leaves the braces
	 * empty.
	 */
	protected static StringBuilder getAdditionalText(XPathExpression additionalQuery, QueryHelper additionalQueryHelper, String nodeString,
			String additionalChecksumQueryString, Node node, List<String> excludeAttributesList, NodeAttributeVariableResolver nodeAttributeVariableResolver)
	{
		if (additionalQueryHelper == null)
		{
			// Without a helper the compiled expression is mandatory; this fails with
			// NullPointerException before anything is built.
			Objects.requireNonNull(additionalQuery);
		}

		StringBuilder additionalText = new StringBuilder();
		additionalText.append(nodeString);
		additionalText.append("{");
		try
		{
			Object result = null;

			if (additionalQueryHelper != null)
			{
				result = additionalQueryHelper.getResult(node);
			}
			else
			{
				// The shared resolver must point at this node before evaluate, otherwise variables
				// would read the previous node's attributes.
				if (nodeAttributeVariableResolver != null)
				{
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						nodeAttributeVariableResolver.setElement((Element)node);
					}
					else
					{
						nodeAttributeVariableResolver.setElement(null);
					}
				}
				result = additionalQuery.evaluate(node, XPathConstants.NODESET);
			}

			if (result != null)
			{
				if (result instanceof NodeList)
				{
					NodeList myNodeList = (NodeList)result;
					for (int i = 0; i < myNodeList.getLength(); ++i)
					{
						Node myNode = myNodeList.item(i);
						additionalText.append("\n");
						additionalText.append(node2String(myNode, excludeAttributesList));
					}
				}
				else if (result instanceof Node)
				{
					additionalText.append(node2String((Node)result, excludeAttributesList));
				}
			}
		}
		catch (XPathExpressionException e)
		{
			logger.error("Invalid additional checksum query: " + additionalChecksumQueryString, e);
			return null;
		}
		additionalText.append("}");
		return additionalText;
	}

	protected static String addChecksumForNode(final ChecksumResult parent, final Node node, String representation)
	{
		final ChecksumResult result = new ChecksumResult();
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			result.setIdentifier(((Element)node).getAttribute(ATTRIBUTE_ID));
		}
		else if (node.getNodeType() == Node.ATTRIBUTE_NODE)
		{
			result.setIdentifier(((Attr)node).getOwnerElement().getAttribute(ATTRIBUTE_ID) + "/@" + node.getNodeName());
		}
		else
		{
			result.setIdentifier(representation);
		}
		// The children list is created lazily on the first per-node entry.
		if (parent.getChildren() == null)
		{
			parent.setChildren(new ArrayList<ChecksumResult>());
		}
		result.setChecksum(TextUtils.sha1(representation));
		parent.getChildren().add(result);

		return result.getChecksum();
	}

	protected static String node2String(Node node)
	{
		return node2String(node, null);
	}

	/**
	 * A null node gives an empty string; non-element, non-document nodes give type|name|value, the
	 * same key the scope sort uses.
	 */
	protected static String node2String(Node node, Collection<String> excludeAttributes)
	{
		if (node != null)
		{
			if (node instanceof Element)
			{
				StringBuilder string = new StringBuilder();
				serializeRec(node, string, excludeAttributes, new StringBuilder(node.getNodeName()));
				return string.toString();
			}
			else if (node instanceof Document)
			{
				// A document is serialized through its root element.
				return node2String(((Document)node).getDocumentElement());
			}
			else
				return node.getNodeType() + "|" + node.getNodeName() + "|" + node.getNodeValue();
		}
		else
		{
			return "";
		}
	}
	/**
	 * Appends a canonical XML-like form of the node to resultPart; only element and attribute
	 * nodes produce output, so text, comment and other child nodes add nothing. path holds names
	 * from the starting element down to this node, with / before elements and /@ before
	 * attributes, and each caller restores it after recursing.
	 */
	private static void serializeRec(Node node, StringBuilder resultPart, Collection<String> excludeAttributes, StringBuilder path)
	{
		if (excludeAttributes != null)
		{
			for (String exclude : excludeAttributes)
			{
				// Plain suffix match on the path: excluding "@Timestamp" drops path
				// "Administration/@Timestamp", and an excluded element is dropped with its whole
				// subtree.
				if (path.toString().endsWith(exclude))
				{
					return;
				}
			}
		}

		if (node != null)
		{
			if (node.getNodeType() == Node.ATTRIBUTE_NODE)
			{
				resultPart.append(' ');
				resultPart.append(node.getNodeName());
				resultPart.append('=');
				resultPart.append('\'');
				// Values are written as they are, without escaping quotes.
				resultPart.append(node.getNodeValue());
				resultPart.append('\'');
			}
			else if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				resultPart.append('<');
				resultPart.append(node.getNodeName());
				if (node.hasAttributes())
				{
					NamedNodeMap attributes = node.getAttributes();
					List<Node> attrList = new ArrayList<Node>();
					for (int i = 0; i < attributes.getLength(); i++)
					{
						attrList.add(attributes.item(i));
					}
					// Sorting attributes by name makes the output independent of the parser's
					// attribute order.
					Collections.sort(attrList, new Comparator<Node>()
					{
						@Override
						public int compare(Node o1, Node o2)
						{
							return o1.getNodeName().compareTo(o2.getNodeName());
						}
					});
					for (Node a : attrList)
					{
						serializeRec(a, resultPart, excludeAttributes, path.append("/@").append(a.getNodeName()));
						// Removes exactly the "/@" and name just appended, so the next attribute
						// starts from the element's own path.
						path.setLength(path.length() - 2 - a.getNodeName().length());
					}
				}
				resultPart.append('>');

				Node localChild = node.getFirstChild();
				List<Node> childList = new ArrayList<Node>();
				while (localChild != null)
				{
					childList.add(localChild);
					localChild = localChild.getNextSibling();
				}
				// Children sort by ID attribute; children without one compare as the empty string
				// and, since the sort is stable, keep document order ahead of children with
				// non-empty IDs.
				Collections.sort(childList, new Comparator<Node>()
				{
					@Override
					public int compare(Node o1, Node o2)
					{
						String s1 = "";
						String s2 = "";
						if (o1.hasAttributes())
						{
							Node id = o1.getAttributes().getNamedItem(ATTRIBUTE_ID);
							if (id != null)
							{
								s1 = id.getNodeValue();
							}
						}
						if (o2.hasAttributes())
						{
							Node id = o2.getAttributes().getNamedItem(ATTRIBUTE_ID);
							if (id != null)
							{
								s2 = id.getNodeValue();
							}
						}
						return s1.compareTo(s2);
					}
				});
				for (Node child : childList)
				{
					serializeRec(child, resultPart, excludeAttributes, path.append('/').append(child.getNodeName()));
					// Removes the "/" and child name again so siblings see the parent's path.
					path.setLength(path.length() - 1 - child.getNodeName().length());
				}

				resultPart.append("</");
				resultPart.append(node.getNodeName());
				resultPart.append('>');
			}
		}
	}
}
