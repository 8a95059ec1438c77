package com.id.idlogik.serialization.cache;

import java.lang.reflect.Field;

/**
 * Finds a Field by class and name, so callers can swap the lookup and caching strategy.
 */
public interface FieldCache {

    Field getField(final Class<?> clazz, final String fieldName);

  }
