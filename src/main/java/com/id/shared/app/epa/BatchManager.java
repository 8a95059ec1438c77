/*
 * Collects node events from an EpaProvider while its EPA is in batch mode and groups the nodes by
 * CrudType. flush replays them as a single fireNodesCrud call. Each listener method accepts only
 * the EPA instance this manager was built for and throws IllegalStateException for any other.
 * flush refuses to run while the EPA is still in batch mode.
 */
package com.id.shared.app.epa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Sammelt CRUD-Operationen in der EPA-Instanz
 * über alle abzuarbeitenden Elemente. Am Ende kann alles auf einmal
 * abgearbeitet werden.
 */
public class BatchManager implements EpaProviderListener {

    /**
     * Types keep the order in which they first arrived, and nodes within a type keep arrival
     * order, duplicates included.
     */
    private Map<CrudType, Collection<Node>> batchOperations = new LinkedHashMap<>();
    private EpaProvider epaProvider;
    private EPA epa;

    public BatchManager(EpaProvider epaProvider, EPA epa) {
        this.epaProvider = epaProvider;
        this.epa = epa;
    }

    //<editor-fold defaultstate="collapsed" desc="EpaProviderListener-Implementation">
    private void throwWrongEpaInstance() {
        throw new IllegalStateException("Falsche EPA-Instanz für Batch-Modus übergeben.");
    }

    private void addNodes(CrudType type, Collection<Node> nodesToAdd) {
        Collection<Node> typedNodes = batchOperations.get(type);
        if (typedNodes == null) {
            typedNodes = new ArrayList<>();
            batchOperations.put(type, typedNodes);
        }
        typedNodes.addAll(nodesToAdd);
        // Pfade bereits beim Sammeln ermitteln
        for (Node node : nodesToAdd) {
            epa.getPathForNode(node);
        }
    }

    @Override
    public void nodesCreated(Collection<Node> nodes, EPA epa) {
        // Compared by identity, not equals.
        if (epa != this.epa) {
            throwWrongEpaInstance();
        }
        addNodes(CrudType.CREATED, nodes);
    }

    @Override
    public void nodesDeleted(Collection<Node> nodes, EPA epa) {
        if (epa != this.epa) {
            throwWrongEpaInstance();
        }
        addNodes(CrudType.DELETED, nodes);
    }

    @Override
    public void nodesDeleting(Collection<Node> nodes, EPA epa) {
        if (epa != this.epa) {
            throwWrongEpaInstance();
        }
        addNodes(CrudType.DELETING, nodes);
    }

    @Override
    public void nodesRead(Collection<Node> nodes, EPA epa) {
        if (epa != this.epa) {
            throwWrongEpaInstance();
        }
        addNodes(CrudType.READ, nodes);
    }

    @Override
    public void nodesUpdated(Collection<Node> nodes, EPA epa) {
        if (epa != this.epa) {
            throwWrongEpaInstance();
        }
        addNodes(CrudType.UPDATED, nodes);
    }

    @Override
    public void nodesCrud(Map<CrudType, Collection<Node>> crudNodes, EPA epa) {
        if (epa != this.epa) {
            throwWrongEpaInstance();
        }
        // Entries are merged into any existing lists. For example, CREATED [a] followed by a crud
        // map {CREATED [b], UPDATED [c]} gives CREATED [a, b] and UPDATED [c].
        for (Map.Entry<CrudType, Collection<Node>> entry : crudNodes.entrySet()) {
            addNodes(entry.getKey(), entry.getValue());
        }
    }
    //</editor-fold>

    public void flush() {
        if (epa.isBatchMode()) {
            throw new IllegalStateException("BatchManager-Flush während eines aktiven Batch-Modus nicht erlaubt.");
        }
        if (batchOperations.size() > 0) {
            // The map is copied and cleared before firing. Events that arrive during fireNodesCrud
            // then start a new batch with new lists instead of changing the map being replayed.
            Map<CrudType, Collection<Node>> operationsToExecute = new LinkedHashMap<>(batchOperations);
            batchOperations.clear();
            epaProvider.fireNodesCrud(operationsToExecute, epa);
        }
    }
}
