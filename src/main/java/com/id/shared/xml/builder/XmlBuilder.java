package com.id.shared.xml.builder;

import com.id.shared.app.util.XmlUtils;
import com.id.shared.builders.Builder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * a fluent api to create XML {@link Document}s. Calling {@link #build()} returns the
 * document and clears the internal XML document.
 */
public class XmlBuilder implements Builder<Document> {

    private Document document;

    /**
     * Constructor
     * 
     */
    public XmlBuilder() {
        clear();
    }

    /** adds the given {@link Element} as document element */
    public XmlBuilder withDocumentElement(Element element) {
        // A document may have only one document element, so a second one is refused here.
        if (document.getDocumentElement() != null) {
            throw new IllegalStateException("document element was already set.");
        }
        document.appendChild(element);
        return this;
    }

    /** for quick creation of a document element create it directly from its tag name */
    public ElementBuilder<XmlBuilder> withDocumentElement(String tagName) {
        return new ElementBuilder<XmlBuilder>(this, document, this::withDocumentElement)
                .withTagName(tagName);
    }

    protected void clear() {
        document = XmlUtils.newDocument();
    }

    @Override
    public Document build() {
        // The reference is taken before clear() replaces the field, so later builder calls never
        // touch the returned document.
        Document doc = this.document;
        // reset for reuse
        clear();
        return doc;
    }

}
