package com.id.shared.app.epa.triggers;

import com.id.shared.app.epa.EPA;
import com.id.shared.app.epa.EpaProvider;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * Receives the node, the event type, its TriggerContext and a collection of actions supplied by
 * the caller.
 */
public interface ContainerTrigger {
	/**
	 * Wird aufgerufen, wenn der Trigger ausgelöst wird
	 * @param epaProvider
	 * @param epa
	 * @param node
	 * @param triggerType
	 * @param triggerContext
	 * @param actions
	 */
	public void execute(EpaProvider epaProvider, EPA epa, Node node, TriggerType triggerType, TriggerContext triggerContext, Collection<Runnable> actions);
}
