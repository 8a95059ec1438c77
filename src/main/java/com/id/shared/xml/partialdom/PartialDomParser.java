package com.id.shared.xml.partialdom;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Partial DOM parser implementation, that allows to process sections
 * of a document tree described by a XPath-like expression as a DOM object.<p>
 * 
 * The implementation is based on SAX parsing.<p>
 * 
 *  a {@link PartialDomParser} is used like this:
 *  <code>
 *  <pre>
 *  InputSource input = ...;
 *  PartialDomParser parser = new PartialDomParser(input);
 *  parser.addElementCallback(new Predicate() {
 *      public boolean checkElement(QName[] parentElements, QName elementName, Attributes attributes) 
 *      {
 *          if (elementName.getLocalPart().equals("foo")) {
 *              return true;
 *          }
 *          return false;
 *      }
 *  }, new ElementCallback() {
 *      public void onElement(Element element) { ... }
 *  });
 *  
 *  parser.parse();
 *  </pre>
 *  </code>
 *  
 *  Here the parser is set up with a {@link ElementCallback} callback wich is invoked for each 
 *  element that matches one of the registered patterns. 
 * 
 * 
 */
public class PartialDomParser {

    private InputSource inputSource;

    private PartialDomSaxHandler handler;

    private XMLReader saxXmlReader;

    /**
     * Kept in registration order, and parse() calls them in that order.
     */
    private List<AbortCallback> abortCallbacks = new LinkedList<>();

    /**
     * Set only by parse() when the abort exception arrives; nothing resets it.
     */
    private boolean aborted = false;

    /**
     * Constructor
     * 
     * @param inputSource used for parsing
     * @throws SAXException Any SAX exception, possibly
     *             wrapping another exception.
     * @throws ParserConfigurationException There was a problem configuring the underlying parser factories.
     */
    public PartialDomParser(InputSource inputSource) throws SAXException, ParserConfigurationException {
        this.inputSource = inputSource;
        saxXmlReader = XMLReaderFactory.createXMLReader();
        // do not resolve external entities
        try {
            // Both features are turned off before any parsing. A reader that does not know them
            // keeps its own defaults, and parsing continues.
            saxXmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxXmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            // the reader does not support these features
        }
        handler = new PartialDomSaxHandler();
        // One handler receives both content and error events.
        saxXmlReader.setContentHandler(handler);
        saxXmlReader.setErrorHandler(handler);
    }

    /**
     * parse the input
     * 
     * @throws IOException There was a problem reading the file before parsing could begin.
     * @throws SAXException Any SAX exception, possibly
     *             wrapping another exception.
     */
    public void parse() throws IOException, SAXException {
        try {
            saxXmlReader.parse(inputSource);
        } catch (AbortSaxParsingException e) {
            // The flag is set before the callbacks run, so isAborted() already returns true inside
            // them.
            aborted = true;
            // trigger registered "abort" callbacks
            for (AbortCallback c : abortCallbacks) {
                c.onAbort();
            }
        }
    }

    /**
     * Adds an {@link ElementCallback} to the handler. It will be invoked on each element that matches
     * the given {@link Predicate}.<p>
     * 
     * See also {@link SimpleXpathPredicate} for a Predicate implementation.
     * 
     * @param predicate
     * @param callback
     */
    public void addElementCallback(Predicate predicate, ElementCallback callback) {
        // Element callbacks are kept per predicate instance, so registering the same instance
        // again replaces its callback. For each element, only the first matching predicate in
        // registration order gets a DOM tree.
        handler.addElementCallback(predicate, callback);
    }

    /**
     * Adds a {@link SimpleXpathPredicate} based {@link Predicate} and {@link ElementCallback} to the handler.
     * The {@link ElementCallback} will be invoked on each element for which the XPath expression matches.<p>
     * 
     * See also {@link SimpleXpathPredicate}.
     * 
     * @param xpath
     * @param callback
     * 
     * @throws SimpleXpathPredicateParseException malformed <code>xpath</code> string
     */
    public void addElementCallback(String xpath, ElementCallback callback)
            throws SimpleXpathPredicate.SimpleXpathPredicateParseException {
        // A new predicate object is created on each call, so the same xpath string registered
        // twice gives two separate entries.
        handler.addElementCallback(new SimpleXpathPredicate(xpath), callback);
    }
    
    /**
     * Adds a {@link SimpleXpathPredicate} based {@link Predicate} and {@link ElementCallback} to the handler.
     * The {@link ElementCallback} will be invoked on each element for which the XPath expression matches.<p>
     * 
     * See also {@link SimpleXpathPredicate}.
     * 
     * @param xpath
     * @param namespaces namespace prefixes map (see {@link SimpleXpathPredicate#SimpleXpathPredicate(String, Map)})
     * @param callback
     * 
     * @throws SimpleXpathPredicateParseException malformed <code>xpath</code> string
     */
    public void addElementCallback(String xpath, Map<String,String> namespaces, ElementCallback callback)
            throws SimpleXpathPredicate.SimpleXpathPredicateParseException {
        handler.addElementCallback(new SimpleXpathPredicate(xpath, namespaces), callback);
    }
    
    /**
     * Adds a {@link StartElementCallback} to the handler. It will be invoked on each element that matches
     * the given {@link Predicate}. The {@link StartElementCallback} is invoked on the start element event,
     * that means no child elements or text is available in this method.<p>
     * 
     * This callback can be used to invoke {@link PartialDomParser#abort()} to stop parsing after and element.<p>
     * 
     * See also {@link SimpleXpathPredicate} for a Predicate implementation.
     * 
     * @param predicate
     * @param callback
     */
    public void addStartElementCallback(Predicate predicate, StartElementCallback callback) {
        // Unlike element callbacks, every matching start callback runs, in registration order.
        handler.addStartElementCallback(predicate, callback);
    }

    /**
     * Adds a {@link SimpleXpathPredicate} based {@link Predicate} and {@link StartElementCallback} to the handler.
     * The {@link StartElementCallback} will be invoked on each element for which the XPath expression matches.
     * The {@link StartElementCallback} is invoked on the start element event, that means no child elements or text 
     * is available in this callback method.<p>
     * 
     * This callback can be used to invoke {@link PartialDomParser#abort()} to stop parsing after and element.<p>
     * 
     * See also {@link SimpleXpathPredicate}.
     * 
     * @param xpath
     * @param callback
     * 
     * @throws SimpleXpathPredicateParseException malformed <code>xpath</code> string
     */
    public void addStartElementCallback(String xpath, StartElementCallback callback)
            throws SimpleXpathPredicate.SimpleXpathPredicateParseException {
        handler.addStartElementCallback(new SimpleXpathPredicate(xpath), callback);
    }
    
    /**
     * Adds a {@link SimpleXpathPredicate} based {@link Predicate} and {@link StartElementCallback} to the handler.
     * The {@link StartElementCallback} will be invoked on each element for which the XPath expression matches.
     * The {@link StartElementCallback} is invoked on the start element event, that means no child elements or text 
     * is available in this callback method.<p>
     * 
     * This callback can be used to invoke {@link PartialDomParser#abort()} to stop parsing after and element.<p>
     * 
     * See also {@link SimpleXpathPredicate}.
     * 
     * @param xpath
     * @param namespaces namespace prefixes map (see {@link SimpleXpathPredicate#SimpleXpathPredicate(String, Map)})
     * @param callback
     * 
     * @throws SimpleXpathPredicateParseException malformed <code>xpath</code> string
     */
    public void addStartElementCallback(String xpath, Map<String,String> namespaces, StartElementCallback callback)
            throws SimpleXpathPredicate.SimpleXpathPredicateParseException {
        handler.addStartElementCallback(new SimpleXpathPredicate(xpath, namespaces), callback);
    }
    
    /** 
     * register a callback that is triggered when the {@link PartialDomParser#abort()} method is called. 
     */
    public void addAbortCallback(AbortCallback callback) {
        // Callbacks are run only by parse(), so one added after parsing has ended is never called.
        abortCallbacks.add(callback);
    }
    
    /**
     * When this method is called, parsing will be aborted at the next 
     * parser event. The {@link AbortCallback}s will be called after aborting.
     */
    public void abort() {
        // This only sets a flag; the exception is thrown at the next start tag, end tag or text
        // event. If none follows, parse() returns normally and isAborted() stays false.
        handler.abort();
    }
    
    /**
     * returns if the XML parsing was aborted.
     */
    public boolean isAborted() {
        return aborted;
    }
}
