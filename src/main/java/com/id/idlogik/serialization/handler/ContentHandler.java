/*
 * Callback contract for filling a parent object's field from deserialized content: object
 * collections arrive as Properties records, references as single values, and primitive collections
 * as raw strings with their element type.
 */
package com.id.idlogik.serialization.handler;

import com.id.idlogik.serialization.SerializationContext;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Properties;

public interface ContentHandler {

  void processCollection(Object parent, Field field, Collection<Properties> values, SerializationContext serializationContext);

  void processReference(Object parent, Field field, Object value, SerializationContext serializationContext);

  /**
   * Returning true means the values were consumed; the default false lets a delegating caller such
   * as PrimitiveContentHandler fill the field itself.
   */
  default boolean processPrimitiveCollection(Type componentType, Object parent, Field field, Collection<String> values, SerializationContext serializationContext) {
    return false;
  }
}
