/*
 * Per-key collections are HashSets, so each key holds distinct values.
 */
package com.id.shared;

import java.util.HashSet;
import java.util.Set;

public class SetMap<K, V> extends CollectionMap<K, V, Set<V>>
{

   @Override
   protected Set<V> createCollection()
   {
      return new HashSet<V>();
   }

   /**
    * Returns false for a refused null or for a value the key's set already holds. A key gets its
    * set only when its first value is accepted.
    */
   @Override
   public boolean putToCollectionIfAbsent(K key, V value)
   {
      if ((value == null) && (!acceptNullValues))
         return false;
      Set<V> list = get(key);
      if (list == null)
      {
         list = createCollection();
         put(key, list);
      }
      return list.add(value);
   }
}
