package com.id.shared.app.epa.triggers;

/**
 * Event kind passed to findTriggers and to ContainerTrigger.execute.
 */
public enum TriggerType {
    /** Knoten wurde erzeugt **/
    NODE_CREATED,
    /** Knoten wurde geändert **/
    NODE_UPDATED,
    /** Knoten wurde gelöscht **/
    NODE_DELETED,
    /** Attribut wurde modifiziert **/
    ATTRIBUTE_UPDATED
}
