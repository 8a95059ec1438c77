/*
 * Finds a field by name on a class or any of its superclasses and caches each result per class and
 * name in nested concurrent maps. Failed lookups are cached too, as a sentinel field that getField
 * turns back into null.
 */
package com.id.idlogik.serialization.cache;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DefaultFieldCache implements FieldCache {

    private final Map<Class<?>, Map<String, Field>> fieldCache = new ConcurrentHashMap<>();

    // sentinel stored for missing fields, since the map cannot hold null
    private final Field nullField;


    public DefaultFieldCache() {
      super();
      try {
        // Any non-null Field can serve as the sentinel; this one is taken from the class itself
        // and is compared by identity in getField.
        this.nullField = DefaultFieldCache.class.getDeclaredField("nullField");
      }
      catch (NoSuchFieldException ex) {
        throw new IllegalStateException("Internal exception", ex);
      }
    }

    @Override
    @Nullable
    public Field getField(final Class<?> clazz, final String fieldName) {

      // A null class returns null without touching the cache.
      if (Objects.isNull(clazz)) {
        return null; 
      }
      
      final Map<String, Field> beanMap =
                                       this.fieldCache.computeIfAbsent(clazz, k -> new ConcurrentHashMap<String, Field>());
      // computeIfAbsent stores nothing for a null result, so the search returns the sentinel
      // instead and the miss is remembered, and later calls for the same name skip reflection.
      final Field result = beanMap.computeIfAbsent(fieldName, k -> safeGetDeclaredField(clazz, fieldName));
      return (result == nullField)
                                  ? null
                                  : result;
    }

    /**
     * Walks up the superclass chain: a field declared only on a parent is found after
     * getDeclaredField fails on the child, and the sentinel is returned once the chain ends with a
     * null superclass.
     */
    @Nonnull
    private Field safeGetDeclaredField(@Nonnull final Class<?> clazz, final String fieldName) {
      try {
        return clazz.getDeclaredField(fieldName);
      }
      catch (NoSuchFieldException ex) {
        // The name class is never searched up the hierarchy; a miss on it throws
        // IllegalStateException instead.
        if (!"class".equals(fieldName)) {
          final Class<?> parent = clazz.getSuperclass();
          if (Objects.isNull(parent)) {
            return nullField;
          }
          return safeGetDeclaredField(parent, fieldName);
        }
        else {
          throw new IllegalStateException("Internal exception", ex);
        }
      }
    }

  }
