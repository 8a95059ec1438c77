/*
 * Callback that receives the sorted nodes, the trigger type and the string-keyed trigger contexts
 * of an update, plus transaction begin, commit and rollback notices.
 */
package com.id.shared.app.epa.triggers;

import com.id.shared.app.epa.EPA;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface TriggersPreprocessor {
    void preProcess(EPA targetEPA, List<Node> sortedNodes, TriggerType triggerType, Map<String, TriggerContext> triggerContext);
    void txnCommit();
    void txnRollback();
    void txnBegin();
}
