/*
 * Callback interface for changes to an EPA. The string constants name the actions passed to
 * epaActionPerformed and epaActionPrepare, and the remaining methods answer questions about
 * container elements and sorting by element name.
 */
package com.id.shared.app.epa;

import org.w3c.dom.Node;

public interface EpaListener {
    public static final String ACTION_CREATE_EPA = "CREATE_EPA";
    public static final String ACTION_ADD_NODE = "ADD_NODE";
    public static final String ACTION_UPDATE_NODE = "UPDATE_NODE";
    public static final String ACTION_DELETE_NODE = "DELETE_NODE";
    public static final String ACTION_CHANGE_ATTRIBUTE = "CHANGE_ATTRIBUTE";
    public static final String ACTION_REBUILD_XML = "REBUILD_XML";
    
    public Node epaActionPerformed(EPA epa, String action, String path, Node node, String effectiveAttribute, Node clipboard, boolean restricted);

    public void epaActionPrepare(EPA epa, String action);

    public boolean isContainerElement(String name);

    public boolean isElementForContainer(String name);

    public String getContainerElement(String name);

    public boolean needsSorting(String name);
}
