/*
 * No-op ContentHandler: both callbacks ignore their arguments, and the inherited
 * primitive-collection default returns false, so subclasses override only what they need.
 */
package com.id.idlogik.serialization.handler;

import com.id.idlogik.serialization.SerializationContext;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Properties;

public class ContentAdapter implements ContentHandler {

  @Override
  public void processCollection(Object parent, Field field, Collection<Properties> values, SerializationContext serializationContext) {
    // do nothing
  }

  @Override
  public void processReference(Object parent, Field field, Object value, SerializationContext serializationContext) {
    // do nothing
  }
}
