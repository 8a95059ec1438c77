/*
 * A LinkedHashMap from a key to a collection of values, where subclasses choose the collection
 * type through createCollection(). Keys keep insertion order. Null values are dropped unless
 * acceptNullValues is set, and a key's collection is created on its first insert.
 */
package com.id.shared;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public abstract class CollectionMap<K, V, S extends Collection<V>> extends LinkedHashMap<K, S> {

    protected boolean acceptNullValues = false;

    /**
     * Returns the key's collection after adding, or null when a null value is rejected.
     */
    public S putToCollection(K key, V value) {
        if (value == null && !acceptNullValues) {
            return null;
        }
        S coll = get(key);
        if (coll == null) {
            coll = createCollection();
            put(key, coll);
        }
        coll.add(value);
        return coll;
    }

    protected abstract S createCollection();

    /**
     * Returns the collection's own add result. For a Set, for example, false means the value was
     * already there.
     */
    public boolean putToCollectionIfAbsent(K key, V value) {
        if (value == null && !acceptNullValues) {
            return false;
        }
        S coll = get(key);
        if (coll == null) {
            coll = createCollection();
            put(key, coll);
        }
        return coll.add(value);
    }

    /**
     * Creates an empty collection for the key even when other is null or empty, so the key is then
     * always present. Null elements are skipped one by one under the same null rule.
     */
    public void putAllToCollection(K key, Collection<V> other) {
        S existing = get(key);
        if (existing == null) {
            existing = createCollection();
            put(key, existing);
        }
        if (other != null && !other.isEmpty()) {
            for (Iterator<V> vi = other.iterator(); vi.hasNext(); ) {
                V v = vi.next();
                if (v == null && !acceptNullValues) {
                    continue;
                }
                existing.add(v);
            }
        }
    }

    public boolean isAcceptNullValues() {
        return acceptNullValues;
    }

    public void setAcceptNullValues(boolean acceptNullValues) {
        this.acceptNullValues = acceptNullValues;
    }

}
