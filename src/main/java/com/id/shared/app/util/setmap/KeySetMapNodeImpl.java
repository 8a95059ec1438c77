package com.id.shared.app.util.setmap;

import java.util.Map;
import java.util.SortedSet;

/**
 * A concrete key set map node.
 * 
 * @param <K>
 *            The keys to use in the map.
 * @param <V>
 *            The values to associate with key sets.
 */
public class KeySetMapNodeImpl<K extends Comparable<K>, V> //
        extends AbstractKeySetMapNode<K, V, KeySetMapNodeImpl<K, V>> {

    /**
     * Package-private, so nodes are created through KeySetMapImpl.createNode.
     */
    KeySetMapNodeImpl(final SortedSet<K> keySet, final V value, final Map<K, KeySetMapNodeImpl<K, V>> successors) {
        super(keySet, value, successors);
    }

    public KeySetMapNodeImpl(final V value) {
        super(value);
    }

    @Override
    protected KeySetMapNodeImpl<K, V> thisNode() {
        // Supplies the concrete self type to the generic base class.
        return this;
    }

    @Override
    protected void print(final KeySetMapNodeImpl<K, V> value, final StringBuilder sb, final int ind) {
        // Adds one more indent level for each nested node.
        value.print(sb, ind + 1);
    }

}
