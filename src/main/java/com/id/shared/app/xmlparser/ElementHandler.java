/*
 * Callback that receives each parsed tag with its attributes, plus parse errors.
 */
package com.id.shared.app.xmlparser;

public interface ElementHandler {
    public void nextElement(XMLParser parser, String name, Attributes attrs, boolean isClosing);
    public void error(XMLParser parser, String msg);
}
