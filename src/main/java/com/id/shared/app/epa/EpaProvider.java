package com.id.shared.app.epa;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Interface zur Standardisierung der EPA-Provider.
 *
 */
public interface EpaProvider {
	
	/**
	 * Liefert die Signatur des EPA-Providers.
	 *
	 */
	public String getSignature();
	
	/**
	 * Setzt die Signatur für ein EPA-Provider
	 *
	 */
	public void setSignature(String signature);
	
	/**
	 * Legt eine neue EPA an.
	 *
	 */
	public EPA createEmptyEpa();

	/**
	 * Legt eine neue EPA an.
	 *
	 */
	public EPA createEmptyEpa(boolean writeable);

	/**
	 * Löscht eine EPA mit der angegebenen ID.
	 *
	 */
	void removeEpa(String epaId);

	/**
	 * Löscht die EPAs anhand der zugehörigen SessionId. 
	 * 
	 * @param sessionId - Id der Session für welche EPA-Daten zu löschen sind.
	 */
	void removeEpasBySessionId(String sessionId);
	
	/**
	 * Macht alle modifizierte Daten einer EPA persistent.
	 *
	 */
	EPA persistEpa(EPA epa);

	/**
	 * Liefert eine Liste mit den EPAIds aller bekannter EPAs
	 *
	 */
	public Collection<String> getAllEpaIds();
	
	/**
	 * Liefert die Anzahl der EPAs
	 *
	 */
	public int getEpaCount();

	/**
	 * Liefert die EPA mit der angegebenen ID wenn diese EPA bekannt ist. Sonst
	 * wird <code>null</code> geliefert.
	 *
	 */
	EPA get(String epaId);

	/**
	 * Read EPA by ID, optionally as a readonly instance.
	 * 
	 */
	public EPA get(String epaId, boolean readonly);
	
	/**
	 * Liefert eine Liste mit den EPA Objekten zurück.
	 *
	 */
	public Collection<EPA> get(Collection<String> epaIds, boolean disableSecurity);

	/**
	 * Prüft, ob die EPA mit der übergebenen EPA-Id bekannt ist
	 */
	public boolean exists(String epaId);

	/**
	 * Registriert einen EpaProviderListener.
	 *
	 */
	void registerEpaProviderListener(EpaProviderListener listener);

	/**
	 * Deregistriert einen EpaProviderListener.
	 *
	 */
	void unregisterEpaProviderListener(EpaProviderListener listener);

	/**
	 * Retrieve all registered EpaProviderListeners.
	 */
	List<EpaProviderListener> getEpaProviderListeners();
	
	/**
	 * Liefert das Transaktionsobjekt dieses Providers.
	 * @see EpaTransaction
	 */
	EpaTransaction getTransaction();

	/** 
	 * Wird aufgerufen, wenn Nodes erstellt wurden. 
	 */
	void fireNodesCreated(Collection<Node> nodes, EPA epa);

	/** 
	 * Wird aufgerufen, wenn Nodes gelesen wurden. 
	 */
	void fireNodesRead(Collection<Node> nodes, EPA epa);
	
	/** 
	 * Wird aufgerufen, wenn Nodes aktualisiert wurden. 
	 */
	void fireNodesUpdated(Collection<Node> nodes, EPA epa);
	
	/** 
	 * Wird aufgerufen, wenn Nodes gelöscht werden sollen. 
	 */
	void fireNodesDeleting(Collection<Node> nodes, EPA epa);
	
	/** 
	 * Wird aufgerufen, wenn Nodes gelöscht wurden. 
	 */
	void fireNodesDeleted(Collection<Node> nodes, EPA epa);
	
	/**
	 * Wird aufgerufen, wenn Nodes CRUD-Methoden ausgeführt wurden. 
	 */
	void fireNodesCrud(Map<CrudType, Collection<Node>> crud, EPA epa);
}
