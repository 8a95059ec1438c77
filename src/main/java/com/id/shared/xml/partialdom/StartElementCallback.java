package com.id.shared.xml.partialdom;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Callback called after an element section has been parsed and 
 * the start element event was received. At this point the element
 * properties like qualified name and attributes are available, but not
 * child elements or textual content.<p>
 * 
 * The callback has to be registered at the {@link PartialDomParser}
 *
 */
public interface StartElementCallback {

    /**
     * handle callback
     * 
     * @param qName qualified qname of the start element
     * @param attributes attributes of the current element
     */
    void onStartElement(QName qName, Attributes attributes);
}
