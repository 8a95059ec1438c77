/*
 * Holds state shared across one serialization: a content handler, an XML-annotation fallback flag,
 * a name converter, and the positions of children per parent object and field. setPosition records
 * each child at an index, and getOrderedCollection later returns those children sorted by index.
 * Positions must be recorded before the ordered collection is read, or it comes back empty.
 */
package com.id.idlogik.serialization;

import com.id.idlogik.serialization.handler.ContentHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

public class SerializationContext {

    /**
     * Maps parent object to field to index to child; parents are matched through their equals and
     * hashCode, and the inner TreeMap keeps the indices sorted.
     */
    private Map<Object, Map<Field, Map<Integer, Object>>> positions = new HashMap<>();

    private ContentHandler contentHandler;

    private boolean useXmlAnnotationsAsFallback;

    private Function<String, String> nameConverter;


    public SerializationContext() {

      super();
    }

    /**
     * A repeated index for the same parent and field replaces the earlier child; recording indices
     * 2 then 0 later yields the children in the order 0, 2.
     */
    public void setPosition(Object parent, Field field, Object child, int index) {

      Map<Field, Map<Integer, Object>> parentMap = this.positions.computeIfAbsent(parent, k -> new HashMap<>());
      Map<Integer, Object> fieldMap = parentMap.computeIfAbsent(field, k -> new TreeMap<>());
      fieldMap.put(index, child);
    }

    /**
     * True as soon as any position has been recorded for this parent and field; it does not check
     * how many there are or whether indices have gaps.
     */
    public boolean isOrderedCollectionAvailable(Object parent, Field field) {

      final Map<Field, Map<Integer, Object>> parentMap = this.positions.get(parent);
      if (parentMap == null) {
        return false;
      }
      final Map<Integer, Object> fieldMap = parentMap.get(field);
      if (fieldMap == null) {
        return false;
      }
      return true;
    }

    /**
     * Returns an immutable empty list when nothing was recorded; the cast to K is unchecked, so a
     * wrong K only shows up as a ClassCastException where the caller uses an element.
     */
    @SuppressWarnings("unchecked")
    public <K> Collection<K> getOrderedCollection(Object parent, Field field) {

      final Map<Field, Map<Integer, Object>> parentMap = this.positions.get(parent);
      if (parentMap == null) {
        return Collections.emptyList();
      }
      final Map<Integer, Object> fieldMap = parentMap.get(field);
      if (fieldMap == null) {
        return Collections.emptyList();
      }

      // values in ascending index order
      List<K> result = new ArrayList<>();
      // Gaps collapse: indices 0, 2 and 5 give a list of three elements at positions 0, 1 and 2.
      for (Map.Entry<Integer, Object> entry : fieldMap.entrySet()) {
        result.add((K) entry.getValue());
      }

      return result;
    }

    public ContentHandler getContentHandler() {
      return contentHandler;
    }

    public void setContentHandler(ContentHandler contentHandler) {
      this.contentHandler = contentHandler;
    }

    public boolean isUseXmlAnnotationsAsFallback() {
      return useXmlAnnotationsAsFallback;
    }

    public void setUseXmlAnnotationsAsFallback(boolean useXmlAnnotationsAsFallback) {
      this.useXmlAnnotationsAsFallback = useXmlAnnotationsAsFallback;
    }

    public Function<String, String> getNameConverter() {
      return nameConverter;
    }

    public void setNameConverter(Function<String, String> nameConverter) {
      this.nameConverter = nameConverter;
    }
  }
