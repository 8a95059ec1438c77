package com.id.shared.app.epa;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Callbacks matching the fire methods of EpaProvider, which registers and deregisters listeners;
 * nodesDeleting comes before deletion, nodesDeleted after.
 */
public interface EpaProviderListener {

	/** 
	 * Wird aufgerufen, wenn Nodes erstellt wurden. 
	 */
	public void nodesCreated(Collection<Node> nodes, EPA epa);

	/** 
	 * Wird aufgerufen, wenn Nodes gelesen wurden. 
	 */
	public void nodesRead(Collection<Node> nodes, EPA epa);
	
	/** 
	 * Wird aufgerufen, wenn Nodes aktualisiert wurden. 
	 */
	public void nodesUpdated(Collection<Node> nodes, EPA epa);
	
	/** 
	 * Wird aufgerufen, wenn Nodes gelöscht werden sollen. 
	 */
	public void nodesDeleting(Collection<Node> nodes, EPA epa);
	
	/** 
	 * Wird aufgerufen, wenn Nodes gelöscht wurden. 
	 */
	public void nodesDeleted(Collection<Node> nodes, EPA epa);
	
	/**
	 * Wird aufgerufen, wenn auf Nodes CRUD-Methoden ausgeführt wurden.
	 */
	void nodesCrud(Map<CrudType, Collection<Node>> crud, EPA epa);

}
