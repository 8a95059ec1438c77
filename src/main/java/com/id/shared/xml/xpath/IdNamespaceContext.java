package com.id.shared.xml.xpath;

import com.id.shared.xml.NamespaceContextMap;

/**
 * The namespace context of the XPath queries on patient documents: the fixed xml and xmlns
 * bindings of {@link NamespaceContextMap}, and no namespace for the default prefix.
 */
public class IdNamespaceContext extends NamespaceContextMap {
}
