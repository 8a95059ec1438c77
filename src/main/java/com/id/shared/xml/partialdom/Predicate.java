package com.id.shared.xml.partialdom;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * The predicate is used to calculate if the partial DOM tree of an element should be 
 * generated and passed to the registered {@link ElementCallback} if the current 
 * element has been parsed.
 *
 */
public interface Predicate {

    /**
     * return <code>true</code> when the current element is valid
     * match for this predicate
     * 
     * @param parentElements
     * @param curElement
     * @param attrs
     * @return <code>true</code> when the current element is valid
     *         match, otherwise <code>false</code>
     */
    boolean checkElement(QName[] parentElements, QName curElement, Attributes attrs);
}
