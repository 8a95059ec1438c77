package com.id.shared.xml.partialdom;

import org.w3c.dom.Element;

/**
 * Callback called after an element section has been completely parsed and 
 * a complete DOM tree has been built for the element.<p>
 * 
 * The callback has to be registered at the {@link PartialDomParser}
 *
 */
public interface ElementCallback {

    /** handle callback */
    void onElement(Element element);
}
