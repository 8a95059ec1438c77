/*
 * Base class for EPA providers. It keeps the EpaProviderListener objects, routes CRUD node events
 * to them, and turns trigger definitions from an optional TriggerStore into Runnables. Each fire
 * method gets its recipients from getEpaProviderListeners(epa): none when the EPA has events
 * switched off, only the EPA's batch manager in batch mode, and otherwise every registered
 * listener. buildTriggerRunnables runs the store's pre-processors, then looks up the triggers for
 * each node and lets them add Runnables, with events switched off on the EPA while they execute.
 */
package com.id.shared.app.epa;

import com.id.shared.app.epa.triggers.ContainerTrigger;
import com.id.shared.app.epa.triggers.ModifiedNodesCallback;
import com.id.shared.app.epa.triggers.TriggerContext;
import com.id.shared.app.epa.triggers.TriggerStore;
import com.id.shared.app.epa.triggers.TriggerType;
import com.id.shared.app.util.XmlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stellt verschiedene, in AM immer wieder benötigte Funktionen und Definitionen bereit.
 */
public abstract class AbstractEpaProvider implements EpaListener, EpaProvider {

	protected static Logger logger = LoggerFactory.getLogger(AbstractEpaProvider.class);

	/**
	 * Stays null until setTriggerStore is called, and while it is null buildTriggerRunnables adds
	 * nothing.
	 */
	private TriggerStore triggerStore = null;
	private List<EpaProviderListener> listeners = new ArrayList<>();

	@Override
	public void registerEpaProviderListener(EpaProviderListener listener) {
		// Duplicates are detected with equals, so a listener registered twice still receives each
		// event once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void unregisterEpaProviderListener(EpaProviderListener listener) {
		listeners.remove(listener);
	}

	@Override
	public List<EpaProviderListener> getEpaProviderListeners() {
		// A read-only view of the live list, so later register and unregister calls show through
		// it.
		return Collections.unmodifiableList(listeners);
	}

	public Collection<? extends EpaProviderListener> getEpaProviderListeners(EPA epa) {
		if (!epa.isFireEvents()) {
			return Collections.emptyList();
		}
		if (epa.isBatchMode()) {
			// In batch mode only the batch manager receives events, which it collects until they
			// are flushed.
			return Collections.singletonList(epa.getBatchManager());
		} else {
			return listeners;
		}
	}

	@Override
	public void fireNodesCreated(Collection<Node> nodes, EPA epa) {
		for (EpaProviderListener listener : getEpaProviderListeners(epa)) {
			listener.nodesCreated(nodes, epa);
		}
	}

	@Override
	public void fireNodesRead(Collection<Node> nodes, EPA epa) {
		for (EpaProviderListener listener : getEpaProviderListeners(epa)) {
			listener.nodesRead(nodes, epa);
		}
	}

	@Override
	public void fireNodesUpdated(Collection<Node> nodes, EPA epa) {
		for (EpaProviderListener listener : getEpaProviderListeners(epa)) {
			listener.nodesUpdated(nodes, epa);
		}
	}

	@Override
	public void fireNodesDeleting(Collection<Node> nodesToDelete, EPA epa) {
		for (EpaProviderListener listener : getEpaProviderListeners(epa)) {
			listener.nodesDeleting(nodesToDelete, epa);
		}
	}

	@Override
	public void fireNodesDeleted(Collection<Node> nodes, EPA epa) {
		for (EpaProviderListener listener : getEpaProviderListeners(epa)) {
			listener.nodesDeleted(nodes, epa);
		}
	}

	@Override
	public void fireNodesCrud(Map<CrudType, Collection<Node>> crudNodes, EPA epa) {
		for (EpaProviderListener listener : getEpaProviderListeners(epa)) {
			listener.nodesCrud(crudNodes, epa);
		}
	}

	/**
	 * Erzeugt <code>Runnable</code>-Instanzen, die auszuführen sind, um für
	 * uebergebene Knoten Trigger zu berechnen, und legt sie in der uebergebenen
	 * Collection ab. Sind keine Trigger definiert, werden keine Runnables hinzugefügt.
	 */
	protected void buildTriggerRunnables(EPA epa, List<Node> warmUpNodes, TriggerType type,
										 Map<String, TriggerContext> contexts, Map<Element, Integer> recursionLevels,
										 Collection<Runnable> runnableList, ModifiedNodesCallback modificationCallback) {
		if (!epa.isFireEvents()) {
			// Für diese EPA-Instanz sind enstprechende Trigger deaktiviert.
			return;
		}
		TriggerStore triggerStore = getTriggerStore();
		if (triggerStore == null) {
			// Ohne Trigger-Store gibt es keine Trigger.
			return;
		}
		// Pre-processors receive this copy and the loop iterates it, so changes they make to the
		// list never reach the caller's warmUpNodes.
		List<Node> nodes = new ArrayList<>(warmUpNodes);
		triggerStore.fireTriggerPreProcessors(epa, nodes, type, contexts);
		for (Node node : nodes) {
			List<ContainerTrigger> triggers = triggerStore.findTriggers(epa, node, type);
			// Events are switched off while triggers run, so node changes they make are not fired
			// to listeners. Events are switched back on after each node, even if a trigger throws.
			epa.setFireEvents(false);
			try {
				if (triggers != null) {
					TriggerContext context = getTriggerContext(node, contexts, recursionLevels, modificationCallback);
					for (ContainerTrigger trigger : triggers) {
						trigger.execute(this, epa, node, type, context, runnableList);
					}
				}
			} finally {
				epa.setFireEvents(true);
			}
		}
	}

	/**
	 * Picks the caller-supplied context registered under the node's ID attribute, taken from the
	 * element itself or from an attribute's owner element. Otherwise it creates a fresh context.
	 * For example, an attribute node whose owner has ID "42" gets contexts.get("42") when that key
	 * exists, so every node with that ID shares one context object.
	 */
	private TriggerContext getTriggerContext(Node node, Map<String, TriggerContext> contexts, Map<Element, Integer> recursionLevels, ModifiedNodesCallback modificationCallback) {
		TriggerContext context;
		if (contexts != null) {
			String id = null;
			if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
				Element attributeOwner = XmlUtils.getAttributeOwner(node);
				if (attributeOwner != null) {
					id = attributeOwner.getAttribute("ID");
				}
			} else if (node.getNodeType() == Node.ELEMENT_NODE) {
				id = ((Element) node).getAttribute("ID");
			}
			if (contexts.containsKey(id)) {
				context = contexts.get(id);
			} else {
				context = new TriggerContext();
			}
		} else {
			context = new TriggerContext();
		}
		// The recursion level is set only when the node is a key in the map; otherwise the context
		// keeps the level it already has.
		if (recursionLevels != null && recursionLevels.containsKey(node)) {
			context.setRecursionLevel(recursionLevels.get(node));
		}
		// Overwritten on every call, including on contexts shared between nodes.
		context.setModifiedNodesCallback(modificationCallback);
		return context;
	}

	public TriggerStore getTriggerStore() {
		return triggerStore;
	}

	public void setTriggerStore(TriggerStore triggerStore) {
		this.triggerStore = triggerStore;
	}
}
