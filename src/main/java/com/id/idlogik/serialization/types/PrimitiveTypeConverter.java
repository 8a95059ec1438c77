/*
 * Parses strings into boxed numbers, BigDecimal or Boolean, chosen by the exact target type; any
 * other type gets the string back unchanged.
 */
package com.id.idlogik.serialization.types;

import com.id.shared.app.util.TextUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class PrimitiveTypeConverter implements TypeConverter {

  private final Map<Type, Function<String, Comparable<?>>> converters;

  public PrimitiveTypeConverter() {
    converters = new HashMap<>();
    converters.put(Float.class, Float::parseFloat);
    converters.put(Double.class, Double::parseDouble);
    converters.put(Short.class, Short::parseShort);
    converters.put(Integer.class, Integer::parseInt);
    converters.put(Long.class, Long::parseLong);
    converters.put(BigDecimal.class, BigDecimal::new);
    converters.put(Boolean.class, TextUtils::strToBool);
  }

  @Override
  public Object convert(String value, Type type) {
    // A null value or null type yields null rather than an exception.
    if (value == null || type == null) {
      return null;
    }
    // Unregistered types such as String or int.class fall back to String.valueOf; an unparsable
    // value such as "abc" for Integer throws NumberFormatException.
    return converters.getOrDefault(type, String::valueOf).apply(value);
  }
}
