package com.id.shared.xml.xpath;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionResolver;

/**
 * Function resolver of the XPath queries on patient documents. No extension functions are
 * registered, so the queries use the standard XPath functions only and an unknown function
 * makes the query fail to compile or evaluate.
 */
public class IdFunctionResolver implements XPathFunctionResolver {

	@Override
	public XPathFunction resolveFunction(QName functionName, int arity) {
		return null;
	}
}
