/*
 * A HashMap that also keeps a value-to-key map in the inverse field, so getInverse can find a key
 * from its value in constant time. put, remove and clear update both maps, and clone is refused so
 * no copy can share or lose the inverse.
 */
package com.id.shared;

import java.util.HashMap;
import java.util.Map;

public class BijectiveHashMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = -684446968004675244L;

    private Map<V, K> inverse;

    public BijectiveHashMap() {
        inverse = new HashMap<V, K>();
    }

    public K getInverse(V value) {
        return inverse.get(value);
    }

    public V put(K key, V value) {
        V old = super.put(key, value);
        // If the replaced value was indexed under this same key, its inverse entry is dropped
        // before the new value is indexed.
        K oldKey = inverse.get(old);
        if (oldKey == null ? key == null : oldKey.equals(key)) {
            inverse.remove(old);
        }
        inverse.put(value, key);
        return old;
    }

    public V remove(Object key) {
        V result = super.remove(key);
        // Returns the removed value only when an inverse entry was also removed; otherwise it
        // returns null even though the forward entry is gone.
        if (result != null && inverse.remove(result) != null) {
            return result;
        } else {
            return null;
        }
    }

    public void clear() {
        inverse.clear();
        super.clear();
    }

    @SuppressWarnings("unchecked")
    public Object clone() {
        throw new UnsupportedOperationException("");
    }
}
