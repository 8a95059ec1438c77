package com.id.shared.xml.partialdom;

import com.id.shared.app.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;

/**
 * A {@link Predicate} implementation that takes a XPath-like string which can be used 
 * to filter element tags by there local and nsuri name. To create such a filter a expression like<p>
 *
 * <code>/[nsPrefix1:]elName1/[nsPrefix2:]elName2/.../[nsPrefixN:]elNameN</code><p>
 * 
 * is used wehere <code>nsPrefix1-PrefixN</code> and the prefix
 * to URI mappings have to be specified in the 
 * {@link SimpleXpathPredicate#SimpleXpathPredicate(String, Map)} 
 * constructor. The <code>elName</code> elements might take the '*' value to signal a joker, 
 * that means that this element name will not be checked on this level.<p>
 * 
 * The filter is only applied to the parent elements of the current element and 
 * not the attributes itself.<p> 
 * 
 * So e.g. a filter like<p>
 * <code>/foo:bar/*\/mail:from</code><p> 
 * will generate a DOM tree of each element that has the nsuri mapped to prefix <code>mail</code>
 * and the local name <code>from</code>, where the parent may have any name and the parents parent 
 *  has the name<code>bar</code> with a namespace mapped to prefix <code>foo</code>.
 *
 * 
 *
 */
public class SimpleXpathPredicate implements Predicate {

    private static class UnknownNSPrefixException extends Exception {

        private static final long serialVersionUID = 6865531626506613044L;

        UnknownNSPrefixException(String qName, String prefix) {
            super(String.format(
                "Unknown namespace prefix '%s' in qualified element name '%s'", 
                prefix, qName));
        }
    }
    
    private static class EmptyElementNameException extends Exception {

        private static final long serialVersionUID = -6545501551124956454L;

        EmptyElementNameException() {
            super("Empty element name error");
        }
    }
    
    /**
     * this exception is thrown by the {@link SimpleXpathPredicate#SimpleXpathPredicate(String)} and 
     * {@link SimpleXpathPredicate#SimpleXpathPredicate(String, Map)} constructors in case the 
     * XPath expression has an invalid syntax. 
     */
    public static class SimpleXpathPredicateParseException extends Exception {

        private static final long serialVersionUID = -4254274473299812945L;
        
        public SimpleXpathPredicateParseException(String xpath, String message) {
            super(String.format("Parse error in simplified XPath expression '%s': %s",
                xpath, message));
        }
        
        public SimpleXpathPredicateParseException(String xpath, Throwable cause) {
            super(String.format("Parse error in simplified XPath expression '%s': ", xpath), cause);
        }
    }
    
    private interface PathElement {
        boolean matches(QName curElement);
    }
    
    private static class QNamePathElement implements PathElement {
        private QName qname;

        QNamePathElement(QName qname) {
            this.qname = qname;
        }
        
        public boolean matches(QName curElement) {
            // An unprefixed step has an empty namespace URI, so it matches only elements in no
            // namespace, which SAX reports with an empty uri.
            return (curElement != null) 
                && (StringUtils.equals(curElement.getLocalPart(), qname.getLocalPart()))
                && (StringUtils.equals(curElement.getNamespaceURI(), qname.getNamespaceURI()));
        }
    }
    
    private static class JokerPathElement implements PathElement {
        /**
         * Matches any name at its level, including the current element.
         */
        public boolean matches(QName curElement) {
			return true;
		}
    }

    /**
     * The two-argument constructor stores the caller's map itself; the map is read only while the
     * expression is parsed.
     */
    private Map<String,String> namespaces = new HashMap<String, String>();
    
    private PathElement[] pattern;
    
    /**
     * Constructor for the predicate. 
     * 
     * @param xpath XPath-like expression as above
     * @throws SimpleXpathPredicateParseException parsing error in <code>xpath</code>
     */
    public SimpleXpathPredicate(String xpath) throws SimpleXpathPredicateParseException {
        this.namespaces = new HashMap<String, String>();
        this.pattern = parsePath(xpath);  
    }
    
    /**
     * Constructor for the predicate with namespace prefixes used in the expression.
     * 
     * @param xpath XPath-like expression as above
     * @param namespaces prefix to namespace mapping to lookup prefixes used in xpath 
     * @throws SimpleXpathPredicateParseException parsing error in <code>xpath</code>
     */
    public SimpleXpathPredicate(String xpath, Map<String,String> namespaces) throws SimpleXpathPredicateParseException {
        this.namespaces = namespaces;
        this.pattern = parsePath(xpath);
    }
    
    /** (non-Javadoc)
     * @see com.id.shared.xml.partialdom.Predicate#checkElement(QName[], QName, Attributes)
     */
    public boolean checkElement(QName[] parentElements, QName curElement, Attributes attrs) {
    	// A one-step pattern ignores the parents: "foo" and "/foo" both match every foo element at
    	// any depth.
    	if (pattern.length == 1) {
    		return pattern[0].matches(curElement);
    	}
        // Longer patterns are anchored at the root, so the step count must equal the depth. For
        // example, "/a/b" matches b only as a direct child of a root element a.
        if (parentElements.length + 1 != pattern.length) {
            return false;
        }

        boolean matches = true;
        int i=0;
        while (matches && (i<pattern.length)) {
            QName nameToTest;
            // parentElements[0] is the document root, which matches the order of the pattern
            // steps.
            if (i<parentElements.length) {
                nameToTest = parentElements[i];
            } else {
                nameToTest = curElement;
            }
            matches = pattern[i].matches(nameToTest);
            i++;
        }
        
        return matches;
    }
    
    private PathElement[] parsePath(String xpath) throws SimpleXpathPredicateParseException {
        // Only one leading slash is removed, so "//a" gives an empty first step and is rejected.
        String pathStr = xpath.startsWith("/") ? xpath.substring(1) : xpath; 
                
        // split drops trailing empty parts, so "a/b/" parses like "a/b", while "a//b" contains an
        // empty step and fails.
        String[] pathElParts = pathStr.split("/");
        PathElement[] path = new PathElement[pathElParts.length];
        
        for (int i=0; i<pathElParts.length; i++) {
            String pathEl = pathElParts[i];
            try {
            	// Only a whole step of "*" is a joker; "p:*" becomes a name whose local part is
            	// literally "*".
            	if ("*".equals(pathEl)) {
            		path[i] = new JokerPathElement();
            	} else {
            		path[i] = new QNamePathElement(createQName(pathEl));
            	}
            } catch (UnknownNSPrefixException e) {
            	throw new SimpleXpathPredicateParseException(xpath, e);
            } catch (EmptyElementNameException e) {
            	throw new SimpleXpathPredicateParseException(xpath, e);
            }
        }
        
        // Reached when the expression consists only of slashes, such as "//", because split then
        // returns no parts.
        if (path.length == 0) {
        	throw new SimpleXpathPredicateParseException(xpath, "Empty expression");
        }
        
        return path;
    }
    
    
    private QName createQName(String qName) throws UnknownNSPrefixException, EmptyElementNameException {
        if (TextUtils.isEmpty(qName)) {
            throw new EmptyElementNameException();
        }
        
        // The text before the first colon is the prefix and must be in the namespace map; "a:b:c"
        // has prefix a and local part "b:c".
        int idx = qName.indexOf(':');
        if (idx<0) {
            // No prefix means no namespace; a default namespace is never applied.
            return new QName(qName);
        } else {
            String prefix = qName.substring(0, idx);
            String localPart = qName.substring(idx+1);
            
            // With the one-argument constructor the map is empty, so any prefixed step fails here.
            String nsURI = namespaces.get(prefix);
            if (nsURI == null) {
                throw new UnknownNSPrefixException(qName, prefix);
            } else {
                return new QName(nsURI, localPart);
            }
        }
    }
    
    
}
