/*
 * Stores values under sets of comparable keys in a graph of nodes whose successor links hang off
 * one bottom node with the empty key set. Lookups walk successor links one key at a time from the
 * bottom node, and ensureNode creates missing nodes and hands them to the bottom node's
 * addSuccessor for linking. The field size counts nodes holding non-null values, while
 * internalSize counts nodes created by ensureNode. entrySet and count traverse the graph through
 * collect instead of reading these counters.
 */
package com.id.shared.app.util.setmap;

import com.id.shared.visitors.Collector;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provides a bare implementation of a key set map. This implementation does not provide mechanisms to create the
 * nodes themselves, so classes extending this class must provide these mechanisms.
 */
@SuppressWarnings("javadoc")
public abstract class AbstractKeySetMap<K extends Comparable<K>, V, N extends KeySetMapNode<K, V, N>>
        extends AbstractMap<Set<K>, V> implements KeySetMap<K, V, N> {

    /**
     * Runs during field initialization, before any subclass constructor body, so createNode must
     * not depend on subclass fields and must accept a null key set.
     */
    protected N bottom = createNode(null);
    /**
     * Raised only after ensureNode links a new node, so the bottom node itself is never counted.
     */
    protected int internalSize = 0;
    protected int size = 0;

    @Override
    public N getBottom() {
        return bottom;
    }

    @Override
    public N getMin(final Set<K> keySet) {
        // Each step follows the successor registered for the key, or stays on the current node
        // when it already holds that key; the result therefore contains every requested key but
        // may hold more.
        N node = bottom;
        for (final K key : keySet) {
            final N nd = node.getSuccessor(key);
            if (nd == null) {
                return null;
            } else {
                node = nd;
            }
        }
        return node;
    }

    @Override
    public N getNode(final Set<K> keySet) {
        final N min = getMin(keySet);
        if (min == null) {
            return null;
        } else {
            // getMin only guarantees a superset, so the match is exact only if the request also
            // covers the node's keys. Example: asking for {a} when the walk ends at {a,c} returns
            // null.
            if (keySet.containsAll(min.getKeys())) {
                return min;
            } else {
                return null;
            }
        }
    }

    @Override
    public N getNode(@SuppressWarnings("unchecked") final K... keys) {
        final N min = getMin(keys);
        if (min == null) {
            return null;
        } else {
            // Removing the requested keys from a copy of the node's keys leaves exactly the extra
            // keys; anything left over means the node is a strict superset.
            final Set<K> remain = new TreeSet<K>(min.getKeys());
            for (final K key : keys) {
                remain.remove(key);
            }
            if (remain.isEmpty())
                return min;
            else
                return null;
        }
    }

    @Override
    public N getMin(@SuppressWarnings("unchecked") final K... keys) {
        N node = bottom;
        for (final K key : keys) {
            final N nd = node.getSuccessor(key);
            if (nd == null) {
                return null;
            } else {
                node = nd;
            }
        }
        return node;
    }

    @Override
    public N ensureNode(final Set<K> keySet) {

        N node = getNode(keySet);
        if (node == null) {
            node = createNode(keySet);
            // A failed link returns null without counting the node, and put turns that null into
            // an exception.
            if (!bottom.addSuccessor(node, this)) {
                return null;
            }
            internalSize++;
        }

        return node;
    }

    /**
     * Creates a keyset map node without a value for later insertion.
     * 
     * @return The node.
     */
    protected abstract N createNode(final Set<K> keySet);

    @Override
    public V put(final Set<K> keyset, final V v) {
        final N node = ensureNode(keyset);
        if (node == null) {
            throw new IllegalArgumentException("Key set could not be stored: " + keyset);
        }
        // Tracks only transitions between null and non-null. Example: put(s, x) raises size to 1,
        // and a later put(s, null) lowers it back to 0 while the node stays in place.
        final V ret = node.getValue();
        node.setValue(v);
        if (v == null) {
            if (ret != null) {
                size--;
            }
        } else {
            if (ret == null) {
                size++;
            }
        }
        return ret;
    }

    @Override
    public V get(final Set<K> keySet) {
        final N node = getNode(keySet);
        if (node == null) {
            return null;
        } else {
            return node.getValue();
        }
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public int internalSize() {
        return internalSize;
    }

    @Override
    public Set<Entry<Set<K>, V>> entrySet() {
        final Set<Entry<Set<K>, V>> result = new HashSet<Entry<Set<K>, V>>();
        // Starting at the bottom node with no initiator or connection lets collect descend without
        // restriction, and returning false skips nodes that hold null.
        bottom.collect(null, null, new Collector<N>() {

            @Override
            public boolean add(final N node) {
                if (node.getValue() == null)
                    return false;
                return result.add(new KeySetMapEntry(node));
            }

            @Override
            public int size() {
                return result.size();
            }
        });
        return result;
    }

    /**
     * Writes through to the live node, so setValue below adjusts the outer size by the same rule
     * as put.
     */
    private class KeySetMapEntry implements Entry<Set<K>, V> {

        private final N node;

        private KeySetMapEntry(final N node) {
            super();
            this.node = node;
        }

        @Override
        public Set<K> getKey() {
            return node.getKeys();
        }

        @Override
        public V getValue() {
            return node.getValue();
        }

        @Override
        public V setValue(final V value) {
            final V ret = node.setValue(value);
            if (value == null) {
                if (ret != null) {
                    size--;
                }
            } else {
                if (ret == null) {
                    size++;
                }
            }
            return ret;
        }
    }

    /**
     * Recounts non-null nodes by traversal rather than reading the size field.
     */
    public int count() {
        final Collector<N> collector = new Collector<N>() {

            int counter = 0;

            @Override
            public boolean add(final N node) {
                if (node.getValue() == null)
                    return false;
                counter++;
                return true;
            }

            @Override
            public int size() {
                return counter;
            }
        };
        bottom.collect(null, null, collector);
        return collector.size();
    }
}
