/*
 * Classifies a Java type for results: String maps to STRING, Float, Double, Short, Integer, Long
 * and BigDecimal map to NUMBER, Boolean maps to BOOLEAN, and any other type maps to NONE.
 */
package com.id.idlogik.serialization.types;

import com.id.idlogik.app.ResultItemType;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import static com.id.idlogik.app.ResultItemType.BOOLEAN;
import static com.id.idlogik.app.ResultItemType.NONE;
import static com.id.idlogik.app.ResultItemType.NUMBER;
import static com.id.idlogik.app.ResultItemType.STRING;

public class DefaultResultItemTypeMapper implements ResultItemTypeMapper {

  private final Map<Type, ResultItemType> types;

  public DefaultResultItemTypeMapper() {
    // Keys are matched with equals, so primitive types such as int.class and subclasses of these
    // classes are not found and become NONE.
    types = new LinkedHashMap<>();
    types.put(String.class, STRING);
    types.put(Float.class, NUMBER);
    types.put(Double.class, NUMBER);
    types.put(Short.class, NUMBER);
    types.put(Integer.class, NUMBER);
    types.put(Long.class, NUMBER);
    types.put(BigDecimal.class, NUMBER);
    types.put(Boolean.class, BOOLEAN);
  }

  @Override
  public ResultItemType mapType(Type type) {
    // Scans the entries in insertion order for an equal key; since keys are unique, the first
    // match is the only one.
    return types.entrySet().stream()
      .filter(typeResultItemTypeEntry -> typeResultItemTypeEntry.getKey().equals(type))
      .findFirst()
      .map(Entry::getValue)
      .orElse(NONE);
  }

}
