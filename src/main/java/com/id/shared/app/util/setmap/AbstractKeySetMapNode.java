package com.id.shared.app.util.setmap;

import com.id.shared.visitors.Collector;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a bare implementation of a key set map node. Classes extending this class must provide access to the
 * concrete node instance and the printing of successor nodes.
 */
@SuppressWarnings("javadoc")
public abstract class AbstractKeySetMapNode<K extends Comparable<K>, V, N extends KeySetMapNode<K, V, N>>
        implements KeySetMapNode<K, V, N> {

    private static final Logger logger = LoggerFactory.getLogger(AbstractKeySetMapNode.class);
    /**
     * Sorted by compareTo.
     */
    private SortedSet<K> keySet;
    private V value;
    /**
     * Maps each key outside keySet to the node reached by adding that key. No key of keySet is
     * ever an entry here, and one node may appear under several keys.
     */
    private Map<K, N> successors;

    /**
     * Leaves key set, value and successors null.
     */
    protected AbstractKeySetMapNode() {
    }

    protected AbstractKeySetMapNode(final SortedSet<K> keySet, final V value, final Map<K, N> successors) {
        this.keySet = keySet;
        this.value = value;
        this.successors = successors;
    }

    protected AbstractKeySetMapNode(final V value) {
        this(new TreeSet<K>(), value, new HashMap<K, N>());
    }

    /**
     * Example: node {a}, key b and successor {a,b,c} give key set {a,b} with edge c to successor.
     */
    protected AbstractKeySetMapNode(final N node, final K key, final N successor) {
        this(null);
        final Set<K> keys = node.getKeys();
        keySet.addAll(keys);
        keySet.add(key);

        // register the successor for all of its keys that are not in this node's key set
        if (successor != null) {
            for (final K k : successor.getKeys()) {
                if (!keySet.contains(k)) {
                    successors.put(k, successor);
                }
            }
        }
    }

    @Override
    public Set<K> getKeys() {
        return keySet;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(final V value) {
        final V ret = this.value;
        this.value = value;
        return ret;
    }

    @Override
    public N getSuccessor(final K key) {
        // Mapping an already-held key to this node lets getMin consume keys that an earlier step
        // has already covered.
        final N ret = successors.get(key);
        if (ret == null) {
            if (keySet.contains(key)) {
                return thisNode();
            }
        }
        return ret;
    }

    /**
     * Adds a node as a successor to this object. The node to be added must be a superset of the keySet of this object.
     * In case of collisions where the keys of a present successor are a subset of the keys of the designated
     * successor, the designated successor is added to the present successor. Where the keys of a present successor
     * are a superset of the keys of the designated successor, the present successor becomes a successor to the new
     * successor. In case of collisions where the keys of the designated successor and the key set of an existing
     * successor intersect arbitrarily, a node for the intersection is inserted, and the new successor and the
     * successors of the existing successor are added as successors to that node.
     * 
     * @param successor
     *            The new successor to add to this object.
     * 
     * @param keySetMap
     *            The keyset map this node is part of
     * 
     * @return {@code true}, if the sucessor was successfully added (and the keyset map can continue to be used.)
     */
    @Override
    public boolean addSuccessor(final N successor, final KeySetMap<K, V, N> keySetMap) {
        // check if successor keyset is a superset of this keyset
        final Set<K> sKeySet = successor.getKeys();
        // Precondition: a successor must be a superset of this node's keys.
        if (!sKeySet.containsAll(keySet)) {
            return false;
        }

        // find conflicts
        for (final K k : sKeySet) {
            // A key of this node's own set finds no edge, so it is skipped by the check below.
            final N n = successors.get(k);
            if (n == null) {
                // no conflict
                if (!keySet.contains(k)) {
                    setSuccessor(k, successor);
                }
            } else if (n != successor) {
                // there is a conflict. first check the kind of conflict
                // case 1: the keyset of successor is a superset of
                // the keyset of the existing n. the new successor is
                // added as a successor to n
                final Set<K> nKeySet = n.getKeys();
                if (sKeySet.containsAll(nKeySet)) {
                    if (!n.addSuccessor(successor, keySetMap))
                        return false;
                } else if (nKeySet.containsAll(sKeySet)) {
                    // case 2: the keyset of the existing n is a superset
                    // of the successor's keyset; the successor replaces n
                    // for this key, and n and its successors become
                    // successors of the new successor
                    setSuccessor(k, successor);
                    // The successor must take over n and everything below n, or those nodes would
                    // no longer be reachable through k.
                    if (!successor.addSuccessor(n, keySetMap) || !copySuccessors(n, successor, keySetMap))
                        return false;
                } else {
                    // case 3: the keysets intersect arbitrarily. a node
                    // for the intersection is created (or reused); the new
                    // successor and the successors of n become its successors
                    final Set<K> intersection = new TreeSet<K>(sKeySet);
                    intersection.retainAll(nKeySet);
                    // Both key sets are supersets of this node's keys and both contain k.
                    assert intersection.contains(k);
                    assert intersection.containsAll(keySet);
                    // ensureNode inserts from bottom and may recurse back into this node.
                    final N coupler = keySetMap.ensureNode(intersection);
                    if (coupler == null || !addSuccessor(coupler, keySetMap) || !coupler.addSuccessor(successor, keySetMap)
                            || !copySuccessors(n, coupler, keySetMap))
                        return false;
                }
            }
        }
        // Links made before a false return are kept.
        return true;
    }

    /**
     * Copy successors of source node to target node to join them with successors of the target node.
     * 
     * @param source
     * @param target
     */
    private boolean copySuccessors(final N source, final N target, final KeySetMap<K, V, N> keySetMap) {
        // The HashSet adds each node only once, even when it sits under several keys. It also
        // decouples the loop from the live map, which the recursive adds may change.
        final Set<N> successors = new HashSet<>(source.getSuccessors().values());
        for (final N sucsuc : successors) {
            if (!target.addSuccessor(sucsuc, keySetMap)) {
                return false;
            }
        }
        return true;
    }

    protected abstract N thisNode();

    protected N setSuccessor(final K key, final N node) {
        if (node == null) {
            return successors.remove(key);
        }
        return successors.put(key, node);
    }

    @Override
    public Map<K, N> getSuccessors() {
        // A read-only view. Changes still go through setSuccessor.
        return Collections.unmodifiableMap(successors);
    }

    public Map<K, N> copySuccessors() {
        return new HashMap<>(successors);
    }

    protected Map<K, N> emptyMap() {
        return new HashMap<>();
    }

    @Override
    public boolean lowerEqual(final N node) {
        return node.getKeys().containsAll(getKeys());
    }

    @Override
    public boolean greaterEqual(final N node) {
        return getKeys().containsAll(node.getKeys());
    }

    @Override
    public String toString() {
        // hashCode tells apart separate nodes in the printed output.
        return keySet + ": " + value + " (" + hashCode() + ")";
    }

    /**
     * A node reachable under several keys is printed once per key.
     */
    public void print(final StringBuilder sb, final int ind) {
        sb.append(this.toString());
        final Iterator<Map.Entry<K, N>> iter = successors.entrySet().iterator();
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                final Map.Entry<K, N> next = iter.next();
                sb.append("\n");
                indent(sb, ind + 1);
                sb.append(next.getKey()).append(" --> ");
                // The subclass adds one more level, so a child is printed at ind + 2.
                print(next.getValue(), sb, ind + 1);
            }
        }
    }

    protected abstract void print(final N value, StringBuilder sb, int ind);

    private void indent(final StringBuilder sb, final int ind) {
        for (int i = 0; i < ind; i++)
            sb.append("  ");
    }

    @Override
    public void collect(final N initiator, final K connection, final Collector<N> collector) {
        // A node is entered only if connection is the smallest key it adds beyond the initiator.
        // Keys are thus added in ascending order, and paths that would reach the node in another
        // order are cut.
        if (initiator != null && connection != null) {
            // check if this node should be visited
            final Set<K> inodeKeys = initiator.getKeys();
            for (final K key : keySet) {
                if (!inodeKeys.contains(key)) {
                    if (key.compareTo(connection) < 0) {
                        return;
                    }
                }
            }
        }

        // visit this
        collector.add(thisNode());

        if (collector.done()) {
            return;
        }

        // recurse to successors that should be visited
        for (final Map.Entry<K, N> entry : successors.entrySet()) {
            final K key = entry.getKey();
            // Only larger keys are followed, which keeps the added keys ascending.
            if (connection == null || connection.compareTo(key) < 0) {
                entry.getValue().collect(thisNode(), key, collector);
                if (collector.done()) {
                    return;
                }
            }
        }

    }
}
