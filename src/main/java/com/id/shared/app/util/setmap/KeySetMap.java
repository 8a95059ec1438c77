package com.id.shared.app.util.setmap;

import java.util.Set;

/**
 * <p>
 * Sets can be used as keys to Maps. This gets particularly interesting of the semantics of a a set used 
 * as a key is that of the implication relationship between key: Assume that a key set map given - information of the
 * form "if the property p holds for an entity, then the properties q,r and s hold for that entity" - is passed in. Let
 * M be that map. Then we would like to be able to quickly retrieve (a) for a property p, the set of properties that can
 * be implied (the set q,r,s above), or (b) for a given set of properties, the intersection of the sets of properties
 * that can me inferred. The first query amounts to finding the smallest set in the map that contains p. The second
 * amount to finding all sets that contain the argument set, intersecting them and finding the smallest surrounding set
 * in the map (which is hopefully unique).
 * </p>
 * 
 * <p>
 * Traversal stops when the last set was reached or when {@link com.id.shared.visitors.Collector#done()} returns
 * {@code true}.
 * </p>
 * 
 * <p>
 * All nodes in this key set map have a common root, the bottom node with the empty key set.
 * </p>
 */
@SuppressWarnings("javadoc")
public interface KeySetMap<K extends Comparable<K>, V, N extends KeySetMapNode<K, V, N>> {

    /**
     * Gets the bottom node of this map. The bottom node has the empty key set; its successors are the minimum
     * elements in the map's order.
     * 
     * @return The bottom node of this instance's nodes.
     */
    N getBottom();

    /**
     * Retrieves a node with the given keySet as an exact match. If it is not available {@code null} is returned.
     * 
     * @param keySet
     *            The key set to look for.
     * @return The node with that key set. {@code null} if no such node exists.
     */
    N getNode(final Set<K> keySet);

    /**
     * Retrieves a node with the given keySet as an exact match. If it is not available {@code null} is returned.
     * 
     * @param keySet
     *            The key set to look for.
     * @return The node with that key set. {@code null} if no such node exists.
     */
    N getNode(@SuppressWarnings("unchecked") K... keySet);

    /**
     * Retrieves the minimum node with a keyset that contains the provided keys.
     * 
     * @param keySet
     *            The key set to look for.
     * @return The the node with the smallest key set that contains keySet. If the set is empty, the node
     *         with the empty set is returned.
     */
    N getMin(final Set<K> keySet);

    /**
     * Retrieves the minimum node with a keyset that contains the provided keys.
     * 
     * @param v
     *            The key set to look for.
     * @return The the node with the smallest key set that contains keys. If the set is empty, the node with
     *         the empty set is returned.
     */
    N getMin(@SuppressWarnings("unchecked") K... v);

    /**
     * Inserts a new node with the given keySet as a key into this keyset map and returns it. If such a node already
     * exists, it will be returned. The new node is connected as a successor to the nodes whose key sets it contains.
     * 
     * @param keySet
     *            The key of the node to be inserted.
     * @return The new or existing node, or {@code null} if the node could not be inserted.
     */
    N ensureNode(final Set<K> keySet);

    /**
     * Stores a value with the given key set.
     * 
     * @param keyset
     * @param v
     * @return The value previously stored with this key set, or {@code null}.
     */
    public V put(Set<K> keyset, V v);

    /**
     * Returns the value stored with the given key set, or {@code null} if no value was stored with it.
     */
    public V get(Set<K> keySet);

    /**
     * Note that this the size is the number of non-null values stored in this map.
     * 
     * @return The size
     */
    public int size();

    /**
     * @return The internal size - the number of nodes in this map.
     */
    public int internalSize();
}
