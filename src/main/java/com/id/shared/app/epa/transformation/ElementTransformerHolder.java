/*
 * Keeps one ElementTransformer instance per id in a process-wide registry and routes each
 * transformation call to the instance stored under the given id. Registration creates the instance
 * from its class, reads getPath and getId, and stores it under that id. Unregistration builds a
 * throwaway instance only to learn which id to remove. Each of the five dispatch methods looks the
 * id up first. For an unknown id, the input-side and delete calls do nothing and the output-side
 * calls return their input unchanged, so transformers must be registered before their ids are
 * dispatched.
 */
package com.id.shared.app.epa.transformation;

import com.id.shared.app.epa.EPA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Hält die registrierten ElementTransformer, jeweils unter ihrer Id, und leitet
 * Transformationsaufrufe an den passenden ElementTransformer weiter.
 * Ist unter einer Id kein ElementTransformer registriert, bleiben die Daten unverändert.
 */
public class ElementTransformerHolder {
    private static final Logger logger = LoggerFactory.getLogger(ElementTransformerHolder.class);

	private Map<String, ElementTransformer<?>> transformers = new HashMap<>();
	
	private static ElementTransformerHolder instance = null;

	private ElementTransformerHolder() {
	}

	/**
	 * Creates the single holder lazily; synchronized so that two threads making the first call
	 * cannot create two registries.
	 */
	public static synchronized ElementTransformerHolder getInstance() {
		if (ElementTransformerHolder.instance == null)
			ElementTransformerHolder.instance = new ElementTransformerHolder();

		return ElementTransformerHolder.instance;
	}
	
	/**
	 * Needs a public no-argument constructor because Class.newInstance is used. A null path or a
	 * null id rejects the class with a logged error, so no null key ever reaches the map and
	 * dispatching with a null transformerId finds nothing. Registering a class whose id is already
	 * present logs an error but still replaces the earlier instance, so the last registration
	 * wins.
	 */
	public void registerTransformer(Class<? extends ElementTransformer<?>> transformer) {
		if (transformer == null)
			return;

		try {
			ElementTransformer<?> newTransformer = transformer.newInstance();
			if (newTransformer.getPath() == null) {
				logger.error(String.format("ElementTransformer '%s' liefert null für getPath() und wird nicht registriert.", transformer.getName()));
				return;
			}
			String id = newTransformer.getId();
			if (id == null) {
				logger.error(String.format("ElementTransformer '%s' liefert null für getId() und wird nicht registriert.", transformer.getName()));
				return;
			}
			ElementTransformer<?> tempTransformer = transformers.get(id);
			if (tempTransformer != null) {
				logger.error(String.format("ElementTransformer mit Id '%s' ist bereits registriert.", id));
			}
			transformers.put(id, newTransformer);
		} catch (InstantiationException instanceEx) {
			logger.error(String.format("Fehler beim Intantiieren des ElementTransformers '%s'.", transformer.getName()), instanceEx);
		} catch (IllegalAccessException illegalAccessEx) {
			logger.error(String.format("Fehler beim Zugriff auf ElementTransformers '%s'.", transformer.getName()), illegalAccessEx);
		}
	}

	/**
	 * Matches by id, not by class: the fresh instance only supplies getId, so unregistering any
	 * class whose id equals a registered one removes that entry. A null path is refused here as in
	 * registerTransformer, and removing an id that is not present does nothing.
	 */
	public void unregisterTransformer(Class<? extends ElementTransformer<?>> transformer) {
		if (transformer == null)
			return;

		try {
			ElementTransformer<?> newTransformer = transformer.newInstance();
			if (newTransformer.getPath() == null) {
				logger.error(String.format("ElementTransformer '%s' liefert null für getPath() und wird nicht deregistriert.", transformer.getName()));
				return;
			}
			String id = newTransformer.getId();
			if (id == null) {
				logger.error(String.format("ElementTransformer '%s' liefert null für getId() und wird nicht deregistriert.", transformer.getName()));
				return;
			}
			transformers.remove(id);
		} catch (InstantiationException instanceEx) {
			logger.error(String.format("Fehler beim Intantiieren des ElementTransformers '%s'.", transformer.getName()), instanceEx);
		} catch (IllegalAccessException illegalAccessEx) {
			logger.error(String.format("Fehler beim Zugriff auf ElementTransformers '%s'.", transformer.getName()), illegalAccessEx);
		}
	}

	public void transformInput(String transformerId, EPA epa, Element document, Set<String> identityCardIds, TransformationContext context) {
		ElementTransformer<?> foundTransformer = transformers.get(transformerId);
		if (foundTransformer == null)
			return;
		foundTransformer.transformInput(epa, document, identityCardIds, context);
	}
	
	/**
	 * Uses the raw ElementTransformer type so the caller's List<K> can be handed to a transformer
	 * declared with any element type. The element type is not checked here; a mismatch only shows
	 * up inside the transformer.
	 */
	public <K> void transformInput(String transformerId, List<K> inputList, Set<Object> changedNodeIds, TransformationContext context) {
		ElementTransformer foundTransformer = transformers.get(transformerId);
		if (foundTransformer == null)
			return;
		foundTransformer.transformInput(inputList, changedNodeIds, context);
	}

	/**
	 * Returns the document unchanged when no transformer is registered. Otherwise it returns
	 * whatever element the transformer hands back, which need not be the same element.
	 */
	public Element transformOutput(String transformerId, EPA epa, Element document, Properties query, TransformationContext context) {
		ElementTransformer<?> foundTransformer = transformers.get(transformerId);
		if (foundTransformer == null)
			return document;
		return foundTransformer.transformOutput(epa, document, query, context);
	}
	
	/**
	 * Same raw-type dispatch as the list variant of transformInput; an unknown id returns nodeList
	 * itself.
	 */
	public <K> List<K> transformOutput(String transformerId, List<K> nodeList, Properties query, TransformationContext context) {
		ElementTransformer foundTransformer = transformers.get(transformerId);
		if (foundTransformer == null)
			return nodeList;
		return foundTransformer.transformOutput(nodeList, query, context);
	}

	/**
	 * Wird aufgerufen, wenn im EPA ein Datensatz gelöscht wird.
	 * Mit den übergebenen NodeIds können dann andere Datensätze gelöscht werden.
	 * 
	 * @param transformerId
	 * @param epa
	 * @param deleteNodeIds
	 */
	public void transformDeleteNodeIds(String transformerId, EPA epa, Set<String> deleteNodeIds) {
		// Unknown ids are ignored, so callers can dispatch every deletion without first checking
		// for a transformer.
		ElementTransformer<?> foundTransformer = transformers.get(transformerId);
		if (foundTransformer == null)
			return;
		foundTransformer.transformDeleteNodeIds(epa, deleteNodeIds);
	}
}
