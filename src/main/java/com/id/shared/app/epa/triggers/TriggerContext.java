/*
 * Carries per-trigger state: the collected attribute changes as name/old/new triples, the
 * unchanged node, the nesting depth of EPA operations, and an optional callback that answers which
 * nodes the current update touched.
 */
package com.id.shared.app.epa.triggers;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class TriggerContext {
	private List<AttributeChange> attributeChanges;

	/**
	 * Unveränderte EPA-Node, die dem Trigger übergeben worden ist
	 */
	private Node originalNode;

	/**
	 * Anzahl der verschachtelten Epa-Operationen
	 */
	private int recursionLevel = 0;
	
	/**
	 * Auskunft, ob Knoten innerhalb des aktuellen Updates erzeugt, geändert oder gelöscht wurden
	 */
	private ModifiedNodesCallback modifiedNodesCallback;

	public List<AttributeChange> getAttributeChanges() {
		return attributeChanges;
	}
	
	/**
	 * Creates the list on the first call even when nothing gets recorded, so getAttributeChanges
	 * returns null only before any call. A change is kept when at least one side is non-empty,
	 * with null stored as "": (a, null, "5") becomes (a, "", "5"), while (a, null, "") is dropped.
	 */
	public void addAttributeChange(String name, String oldValue, String newValue) {
		if (this.attributeChanges == null)
			this.attributeChanges = new ArrayList<>();
		
		if (!(oldValue == null || oldValue.isEmpty()) || !(newValue == null || newValue.isEmpty()))
			this.attributeChanges.add(new AttributeChange(name, oldValue == null ? "" : oldValue, newValue == null ? "" : newValue));
	}

	public Node getOriginalNode() {
		return originalNode;
	}

	public void setOriginalNode(Node originalNode) {
		this.originalNode = originalNode;
	}

	public int getRecursionLevel() {
		return recursionLevel;
	}

	public void setRecursionLevel(int recursionLevel) {
		this.recursionLevel = recursionLevel;
	}
	
	/**
	 * Without a callback, all three queries answer false, so every node then counts as untouched
	 * by the current update.
	 */
	public boolean createdWithinCurrentUpdate(String nodeId) {
		if (modifiedNodesCallback == null)
			return false;
		
		return modifiedNodesCallback.createdWithinCurrentUpdate(nodeId);
	}

	public boolean updatedWithinCurrentUpdate(String nodeId) {
		if (modifiedNodesCallback == null)
			return false;

		return modifiedNodesCallback.updatedWithinCurrentUpdate(nodeId);
	}

	public boolean deletedWithinCurrentUpdate(String nodeId) {
		if (modifiedNodesCallback == null)
			return false;

		return modifiedNodesCallback.deletedWithinCurrentUpdate(nodeId);
	}

	public ModifiedNodesCallback getModifiedNodesCallback() {
		return modifiedNodesCallback;
	}

	public void setModifiedNodesCallback(ModifiedNodesCallback modifiedNodesCallback) {
		this.modifiedNodesCallback = modifiedNodesCallback;
	}
}
