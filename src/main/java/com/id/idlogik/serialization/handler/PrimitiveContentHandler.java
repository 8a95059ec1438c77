/*
 * Wraps an optional ContentHandler, converting string collections into typed elements and
 * appending them to a parent's collection field, while forwarding object-collection and reference
 * callbacks unchanged. For primitive collections the wrapped handler is asked first. Only if it is
 * null or returns false does this class read the field reflectively, create a collection when the
 * field is null, convert each string with the TypeConverter and write any new collection back.
 */
package com.id.idlogik.serialization.handler;

import com.id.idlogik.serialization.SerializationContext;
import com.id.idlogik.serialization.types.TypeConverter;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class PrimitiveContentHandler implements ContentHandler {

  /**
   * May be null; every callback checks it before delegating.
   */
  private final ContentHandler contentHandler;
  private final TypeConverter typeConverter;

  public PrimitiveContentHandler(ContentHandler contentHandler, TypeConverter typeConverter) {
    this.contentHandler = contentHandler;
    this.typeConverter = typeConverter;
  }

  @Override
  public boolean processPrimitiveCollection(Type componentType, Object parent, Field field, Collection<String> values, SerializationContext serializationContext) {
    // A true result means the wrapped handler already applied the values, so nothing is added a
    // second time.
    if (contentHandler != null && contentHandler.processPrimitiveCollection(componentType, parent, field, values, serializationContext)) {
      return true;
    }
    try {
      field.setAccessible(true);
      // Existing elements are kept and converted values are appended after them.
      Collection dest = (Collection) field.get(parent);
      boolean reinject = false;
      if (dest == null) {
        // Only fields declared as Collection, List or Set can be filled when null; a null field
        // declared as ArrayList, for example, throws IllegalStateException.
        dest = newCollectionInstance(field.getType());
        reinject = true;
      }
      for (String value : values) {
        dest.add(typeConverter.convert(value, componentType));
      }
      // Set only when a new instance was created, since an existing collection was changed in
      // place.
      if (reinject) {
        field.set(parent, dest);
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException("Given object is not a collection type", e);
    }
    return true;
  }

  private Collection<Object> newCollectionInstance(Type type) {
    if (type.equals(Collection.class)) {
      return new ArrayList<>();
    } else if (type.equals(List.class)) {
      return new ArrayList<>();
    } else if (type.equals(Set.class)) {
      return new HashSet<>();
    } else {
      throw new IllegalStateException("Unknown collection type: " + type);
    }
  }

  @Override
  public void processCollection(Object parent, Field field, Collection<Properties> values, SerializationContext serializationContext) {
    if (contentHandler != null) {
      contentHandler.processCollection(parent, field, values, serializationContext);
    }
  }

  @Override
  public void processReference(Object parent, Field field, Object value, SerializationContext serializationContext) {
    if (contentHandler != null) {
      contentHandler.processReference(parent, field, value, serializationContext);
    }
  }
}
