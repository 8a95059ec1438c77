/*
 * Contract for classifying a Java type as a ResultItemType.
 */
package com.id.idlogik.serialization.types;

import com.id.idlogik.app.ResultItemType;

import java.lang.reflect.Type;

public interface ResultItemTypeMapper {

  ResultItemType mapType(Type type);

}
