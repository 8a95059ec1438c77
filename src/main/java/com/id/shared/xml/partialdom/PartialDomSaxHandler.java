/*
 * Builds standalone DOM subtrees for selected elements while SAX parsing the whole document.
 * Element names are tracked on a path stack, and predicates are tested only while no subtree is
 * being captured. Start-element callbacks run first for each such element. The first matching
 * element callback then starts a capture in a fresh Document and receives the finished subtree
 * when its end tag arrives. An abort request only sets a flag, and the next start, end or
 * characters event turns it into an exception that the owning parser catches.
 */
package com.id.shared.xml.partialdom;

import com.id.shared.app.util.XmlUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class PartialDomSaxHandler extends DefaultHandler {

    /**
     * LinkedHashMap keeps registration order, so when several predicates match one element the
     * earliest registered callback wins. Registering with an equal predicate key replaces its
     * callback.
     */
    private Map<Predicate, ElementCallback> elementCallbacks 
        = new LinkedHashMap<Predicate, ElementCallback>();
    
    private Map<Predicate, StartElementCallback> startElementCallbacks 
        = new LinkedHashMap<Predicate, StartElementCallback>();
    
    /**
     * Names of the open elements, innermost at the head, so pop in endElement undoes push in
     * startElement.
     */
    private Deque<QName> currentPath = new ArrayDeque<QName>();
    
    private boolean isParsing = false;
    
    /**
     * Elements of the subtree under construction, empty outside a capture; the bottom entry is the
     * matched root.
     */
    private Deque<Element> domStack = new ArrayDeque<Element>();
    
    private Document doc;
    
    private DocumentBuilder documentBuilder;
    
    private ElementCallback currentElementCallback;
    
    private Locator locator;
    
    private boolean aborted = false;

    PartialDomSaxHandler() {
        this.documentBuilder = XmlUtils.getDocumentBuilder();
    }

    void addElementCallback(Predicate predicate, ElementCallback callback) {
        elementCallbacks.put(predicate, callback);
    }
    
    void addStartElementCallback(Predicate predicate, StartElementCallback callback) {
        startElementCallbacks.put(predicate, callback);
    }
    
    void abort() {
        this.aborted = true;
    }

    /**
     * Throwing from inside a handler method is what stops the SAX reader mid-document; the locator
     * supplies the position reported in the exception.
     */
    private void checkAborted() throws AbortSaxParsingException {
        if (aborted) {
            throw new AbortSaxParsingException(locator);
        }
    }

    // logging is disabled
    private static void log(String s) {
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
    {
        checkAborted();
        
        log(String.format("Start element: uri:'%s', localName:'%s', qName:'%s'", uri, localName, qName));

        for (int i = 0; i < attributes.getLength(); i++) {
            String aLocalName = attributes.getLocalName(i);
            String aQName = attributes.getQName(i);
            String aUri = attributes.getURI(i);
            String value = attributes.getValue(i);
            log(String.format("  Attribute #%d: uri:'%s', localName:'%s', qName:'%s', value:'%s'",
            		i, aUri, aLocalName, aQName, value));
        }
        
        QName qElementName = new QName(uri, localName);
        if (!isParsing) {
            // The deque is read innermost first, so it is filled from the end to give root-first
            // order. For example, with a then b open, b lands at index 1 and a at index 0, giving
            // [a, b].
            QName[] qParentNames = new QName[currentPath.size()]; 
            {
                int i=0;
                for (QName pathItem : currentPath) {
                    qParentNames[qParentNames.length-1-(i++)] = pathItem;
                }
            }
            
            
            // initiate on element start stuff
            for (Map.Entry<Predicate, StartElementCallback> e : startElementCallbacks.entrySet()) {
                Predicate predicate = e.getKey();
                StartElementCallback callback = e.getValue();
                
                // A start callback that calls abort does not stop this element; the flag is
                // checked on the next event.
                if (predicate.checkElement(qParentNames, qElementName, attributes)) {
                    callback.onStartElement(qElementName, attributes);    
                }
            }
            
            // initiate dom building if we have reached the pre-registered element  
            for (Map.Entry<Predicate, ElementCallback> e : this.elementCallbacks.entrySet()) {
                Predicate predicate = e.getKey();
                ElementCallback callback = e.getValue();
                
                // Only one capture runs at a time, so an element nested inside a captured one is
                // never matched on its own.
                if (predicate.checkElement(qParentNames, qElementName, attributes)) {
                    this.currentElementCallback = callback;
                    this.isParsing = true;
                    doc = this.documentBuilder.newDocument();
                    pushElement(uri, localName, qName, attributes);
                    break;
                }
            }
        } else {
            pushElement(uri, localName, qName, attributes);
        }
        // Pushed after matching so the current element does not appear among its own parents.
        currentPath.push(qElementName);
    }
    
    private void pushElement(String uri, String localName, String qName, Attributes attributes) {    
        Element e;
        // Namespaced elements keep their prefixed qualified name; otherwise the local name is
        // used.
        if (uri.length()>0) {
            e = this.doc.createElementNS(uri, qName);
        } else {
            e = this.doc.createElement(localName);
        }
        if (domStack.size() > 0) {
            domStack.peek().appendChild(e);
        }
        domStack.push(e);
        
        for (int i=0; i<attributes.getLength(); i++) {
            String aLocalName = attributes.getLocalName(i);
            String aName = attributes.getQName(i);
            String aUri = attributes.getURI(i);
            String value = attributes.getValue(i);
            
            if (aUri.length()>0) {
                e.setAttributeNS(aUri, aName, value);
            } else {
                e.setAttribute(aLocalName, value);
            }
        }
    }
    
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        checkAborted();
        
        log(String.format("End element: uri:'%s', localName:'%s', qName:'%s'", uri, localName, qName));

        // Popped for every element, captured or not, to keep the path in step with the document.
        currentPath.pop();

        if (isParsing) {
            Element currentElement = domStack.pop();
            // An empty stack means the matched root just closed, so capture state is reset and the
            // next match starts a new Document.
            if (domStack.isEmpty()) {
                currentElementCallback.onElement(currentElement);
                currentElementCallback = null;
                isParsing = false;
                doc = null;
            }
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        checkAborted();
        
        // SAX may deliver one run of text in several calls, so a captured element can receive
        // several adjacent text nodes.
        StringBuilder sb = new StringBuilder();
        for (int i=start; i<start+length; i++) {
            sb.append(ch[i]);
        }
        log(String.format("characters: '%s'", sb.toString()));

        // Text outside a captured subtree is discarded.
        if (isParsing) {
            domStack.peek().appendChild(doc.createTextNode(sb.toString()));
        }
    }
    
    @Override
    public void setDocumentLocator(Locator locator) {
    	this.locator = locator;
    }
}
