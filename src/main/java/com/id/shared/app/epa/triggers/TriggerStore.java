package com.id.shared.app.epa.triggers;

import com.id.shared.app.epa.EPA;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/** Diese Schnittstelle beschreibt das Speichern und Ausführen von Triggerregeln. */
public interface TriggerStore {

    /** Regeln für den definierten ContextNode und Ereignis auffinden */
    public List<ContainerTrigger> findTriggers(EPA epa, Node contextNode, TriggerType triggerType);
    
	/**
	 * Hands the sorted nodes and the String-keyed TriggerContext map to registered preprocessors;
	 * despite its name, nodeUpdated accepts any TriggerType.
	 */
	public void fireTriggerPreProcessors(EPA epa, List<Node> sortedNodes, TriggerType nodeUpdated, Map<String, TriggerContext> triggerContext);
	/**
	 * The transaction calls take no arguments, so preprocessors have to keep any per-transaction
	 * state themselves.
	 */
	public void fireTriggerTxnBegin();
	public void fireTriggerTxnRollback();
	public void fireTriggerTxnCommit();

    /**
     * Registriert einen Trigger-Preprocessor, der über Trigger-Aktionen bei seinem Durchlauf durch den Trigger-Processor
     * informiert wird.
     * 
     * @param triggerPreProcessor Trigger-Preprocessor, der registriert werden soll
     * @return true, wenn der Trigger-Preprocessor erfolgreich registriert werden konnte, ansonsten false
     */
    public boolean registerTriggerPreProcessor(TriggersPreprocessor triggerPreProcessor);

    /**
     * Deregistriert einen Trigger-Preprocessor, sodass er nicht mehr über Trigger-Aktionen informiert wird.
     * 
     * @param triggerPreProcessor Trigger-Preprocessor, der deregistriert werden soll
     * @return true, wenn der Trigger-Prerpocessor erfolgreich deregistriert werden konnte, ansonsten false
     */
    public boolean unregisterTriggerPreProcessor(TriggersPreprocessor triggerPreProcessor);
}
