package com.id.shared.app.util.setmap;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * A concrete map from sets to values.
 * 
 * 
 * @param <K>
 *            The keys to use in this map.
 * @param <V>
 *            The values to associate with key sets.
 */
public class KeySetMapImpl<K extends Comparable<K>, V> extends
        AbstractKeySetMap<K, V, KeySetMapNodeImpl<K, V>> implements KeySetMap<K, V, KeySetMapNodeImpl<K, V>> {

    @Override
    protected KeySetMapNodeImpl<K, V> createNode(final Set<K> keySet) {
        // Copying into a TreeSet gives each node its own sorted set, separate from the caller's.
        return new KeySetMapNodeImpl<K, V>(keySet == null ? new TreeSet<K>() : new TreeSet<K>(keySet), null,
                new HashMap<K, KeySetMapNodeImpl<K, V>>());
    }

    @Override
    public String toString() {
        // Prints the whole graph starting at the bottom node.
        final StringBuilder sb = new StringBuilder();
        bottom.print(sb, 0);
        return sb.toString();
    }
}
