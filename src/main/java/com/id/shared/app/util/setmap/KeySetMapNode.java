package com.id.shared.app.util.setmap;

import com.id.shared.visitors.Collector;

import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Sets can be used as keys to Maps. This gets particularly interesting of the semantics of a a set used as a key is
 * that of the implication relationship between key: Assume that a key set map given - information of the form "if the
 * property p holds for an entity, then the properties q,r and s hold for that entity" - is passed in. Let M be that
 * map. Then we would like to be able to quickly retrieve (a) for a property p, the set of properties that can be implied
 * (the set q,r,s above), or (b) for a given set of properties, the intersection of the sets of properties that can me
 * inferred. The first query amounts to finding the smallest set in the map that contains p. The second amount to finding
 * all sets that contain the argument set, intersecting them and finding the smallest surrounding set in the map (which
 * is hopefully unique).
 * </p>
 * 
 * Traversal stops when the last set was reached or when {@link Collector#done()} returns {@code true}.
 * 
 * All nodes in this key set map have a common root, the bottom node with the empty key set.
 */
@SuppressWarnings("javadoc")
public interface KeySetMapNode<K extends Comparable<K>, V, N extends KeySetMapNode<K, V, N>> {

    /**
     * Returns the set that is associated with this node.
     * 
     * @return The set that is associated with this node.
     */
    Set<K> getKeys();

    V getValue();

    /**
     * Returns the value held before the call.
     */
    V setValue(final V value);

    /**
     * Returns the node reached by adding key. If the key is already held, this node itself is
     * returned, and null is returned when no such edge exists.
     */
    N getSuccessor(K key);

    /**
     * Returns false if node's keys do not contain this node's keys, or if linking failed further
     * down.
     */
    boolean addSuccessor(N node, KeySetMap<K, V, N> keySetMap);

    /**
     * Maps each key not held by this node to the successor that adds it.
     */
    Map<K, N> getSuccessors();

    /**
     * True when this node's keys are a subset of node's keys.
     */
    boolean lowerEqual(N node);

    /**
     * True when this node's keys are a superset of node's keys.
     */
    boolean greaterEqual(N node);

    /**
     * The initial call passes null for both initiator and connection.
     */
    void collect(N initiator, K connection, Collector<N> collector);
}
