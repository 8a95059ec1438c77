/*
 * Fluent builder around one ResultItem created together with the builder. Each with-method calls
 * the matching setter on that item and returns the builder for chaining. build returns the same
 * item every time, so calling a with-method after build still changes an item that was already
 * handed out.
 */
package com.id.idlogik.app;

import java.util.List;
import java.util.Properties;

public final class ResultItemBuilder {

    private ResultItem ri = new ResultItem();

    private ResultItemBuilder() {
    }

    public static ResultItemBuilder createResultItem() {
        return new ResultItemBuilder();
    }

    /**
     * The name is set before the value. For example, ("X", 5) gives the name X and the value 5.
     */
    public static ResultItemBuilder createResultItem(String name, Object value) {
        return createResultItem().withName(name).withValue(value);
    }

    public static ResultItemBuilder createResultItem(Object value) {
        return createResultItem().withValue(value);
    }

    public ResultItem build() {
        return  ri ;
    }

    public ResultItemBuilder withAttribute(String name, String value) {
        this.ri.setAttribute(name, value);
        return this;
    }

    public ResultItemBuilder withAttribute(String name, Object value) {
        // Converts the value with String.valueOf, so 5 is stored as "5" and a null Object is
        // stored as "null".
        this.ri.setAttribute(name, String.valueOf(value));
        return this;
    }

    public ResultItemBuilder withAttributes(Properties p) {
        this.ri.setAttributes(p);
        return this;
    }

    public ResultItemBuilder withValue(Object value) {
        this.ri.setValue(value);
        return this;
    }

    public ResultItemBuilder withName(String value) {
        this.ri.setName(value);
        return this;
    }

    public ResultItemBuilder withLevel(int value) {
        this.ri.setLevel(value);
        return this;
    }

    public ResultItemBuilder withParent(ResultItem value) {
        this.ri.setParent(value);
        return this;
    }

    public ResultItemBuilder withSubElements(List<ResultItem> value) {
        // Adds the items in list order. A null list throws a NullPointerException.
        value.forEach(ri::addSubElement);
        return this;
    }

    public ResultItemBuilder withSubElement(ResultItem value) {
        this.ri.addSubElement(value);
        return this;
    }
}
