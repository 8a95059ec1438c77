package com.id.shared.app.epa.transformation;

import com.id.shared.app.epa.EPA;

import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * K is the element type of the processor lists used by the list-based methods; the Element-based
 * methods work on the DOM document. ElementTransformerHolder creates implementations through a
 * no-argument constructor and refuses to register them when getPath() or getId() returns null.
 */
public interface ElementTransformer<K> {
	/**
	 * Der ElementTransformer transformiert im Eingabedokument die Knoten unterhalb des Knotens
	 * mit dem getPath()
	 */
	public String getPath();
	
	/**
	 * Identifier des ElementTransformers, unter dem er registriert wird.
	 * Bei der Transformation wird so der richtige ElementTransformer ausgewählt.
	 */
	public String getId();
	
	/**
	 * Führt Transformation auf dem Eingabedokument durch
	 * @param epa
	 * @param document
	 * @param identityCardIds
	 * @param context
	 */
	public void transformInput(EPA epa, Element document, Set<String> identityCardIds, TransformationContext context);

	/**
	 * Führt Transformation auf den übergebenen Verarbeiterlisten durch
	 * @param inputList
	 * @param changedNodeIds
	 * @param context
	 */
	public void transformInput(List<K> inputList, Set<Object> changedNodeIds, TransformationContext context);

	/**
	 * Führt Transformation auf der übergebenen Document durch und gibt diese zurück
	 * @param epa
	 * @param document
	 * @param query
	 * @param context
	 */
	public Element transformOutput(EPA epa, Element document, Properties query, TransformationContext context);

	/**
	 * Führt Transformation auf der übergebenen Verarbeiterliste durch und gibt diese zurück 
	 * @param nodeList
	 * @param query
	 * @param context
	 */
	public List<K> transformOutput(List<K> nodeList, Properties query, TransformationContext context);

	/**
	 * Wird aufgerufen, wenn im EPA ein Datensatz gelöscht wird.
	 * Mit den übergebenen NodeIds können dann andere Datensätze gelöscht werden.
	 * 
	 * @param epa
	 * @param deleteNodeIds
	 */
	public void transformDeleteNodeIds(EPA epa, Set<String> deleteNodeIds);
}
