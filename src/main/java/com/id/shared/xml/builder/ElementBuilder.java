package com.id.shared.xml.builder;

import com.id.shared.builders.AbstractNestedBuilder;
import com.id.shared.builders.Builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * a fluent api to create {@link Element}s.
 * 
 * @param <K> target type
 */
public class ElementBuilder<K extends Builder> extends AbstractNestedBuilder<Element, K> {

    private Document document;

    private List<Node> nodes;

    private String tagName;

    private Map<String, String> attributes;

    /**
     * Constructor
     * 
     * @param parentBuilder parent {@link Builder}
     * @param document to use
     * @param elementConsumer add build elements
     */
    public ElementBuilder(K parentBuilder, Document document, Consumer<Element> elementConsumer) {
        super(parentBuilder, elementConsumer);
        this.document = document;
        // Text and child elements share one list, so build() appends them in exactly the order the
        // with-calls were made.
        this.nodes = new ArrayList<Node>();
        this.tagName = null;
        this.attributes = new HashMap<String, String>();
    }

    /** adds the given {@link Element} as child */
    public ElementBuilder<K> withSubElement(Element element) {
        nodes.add(element);
        return this;
    }

    /** starts creation of a new child of this element by returning a new {@code ElementBuilder} */
    public ElementBuilder<ElementBuilder<K>> withSubElement() {
        // The child builder hands its finished element to withSubElement(Element), so it is added
        // to this element's children like any other node.
        return new ElementBuilder<ElementBuilder<K>>(this, document, this::withSubElement);
    }

    /** calls the given consumer on this element, this e.g. to add more items to the same level */
    public ElementBuilder<K> withConsumer(Consumer<ElementBuilder<K>> consumer) {
        consumer.accept(this);
        return this;
    }

    /** calls all the given consumers on this element, this e.g. to add more items to the same level */
    public ElementBuilder<K> withStream(Stream<Consumer<ElementBuilder<K>>> consumerStream) {
        consumerStream.forEach(c -> c.accept(this));
        return this;
    }

    /** starts creation of a new child of this element by returning a new {@code ElementBuilder} */
    public ElementBuilder<ElementBuilder<K>> withSubElement(String tagName) {
        return new ElementBuilder<ElementBuilder<K>>(this, document, this::withSubElement)
                .withTagName(tagName);
    }

    /** the tag name of this element */
    public ElementBuilder<K> withTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    /** adds an attribute */
    public ElementBuilder<K> withAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    /** adds a text element */
    public ElementBuilder<K> withText(String text) {
        // The text node comes from the shared document at once; only its place among the children
        // depends on call order.
        nodes.add(document.createTextNode(text));
        return this;
    }

    @Override
    public Element build() {
        // tagName stays null until withTagName is called, so a builder started with
        // withSubElement() must be named before building.
        if (tagName == null) {
            throw new IllegalStateException("No tagName specified");
        }

        Element el = document.createElement(tagName);
        // Attributes live in a HashMap: a repeated key keeps its last value, and they are set in
        // no fixed order.
        attributes.forEach(el::setAttribute);
        nodes.forEach(el::appendChild);
        return el;
    }

}
