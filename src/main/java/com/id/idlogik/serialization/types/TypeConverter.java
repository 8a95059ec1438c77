/*
 * Contract for turning a string value into an object of the given target type.
 */
package com.id.idlogik.serialization.types;

import java.lang.reflect.Type;

public interface TypeConverter {

  Object convert(String value, Type type);

}
