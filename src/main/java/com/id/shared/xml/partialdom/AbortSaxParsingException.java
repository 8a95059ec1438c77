package com.id.shared.xml.partialdom;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * This {@link SAXParseException} subclass is used to abort the XML parsing iteration.
 * It is thrown inside methods like {@link DefaultHandler#startElement(String, String, String, org.xml.sax.Attributes)},
 * {@link DefaultHandler#characters(char[], int, int)} etc.
 *
 */
@SuppressWarnings("javadoc")
public class AbortSaxParsingException extends SAXParseException {

    private static final long serialVersionUID = 1705492821295983839L;

    /**
     * Only the handler raises it. Extending SAXParseException lets it leave the SAX callbacks and
     * be caught by type in parse().
     */
    AbortSaxParsingException(Locator locator) {
        super("Aborted", locator);
    }
}
