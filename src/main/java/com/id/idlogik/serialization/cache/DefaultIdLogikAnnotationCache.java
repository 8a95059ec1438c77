/*
 * Reads annotations declared on fields and caches each field's annotation array per class and
 * name, using a FieldCache to find the field. The set-based and single-type lookups both scan that
 * cached array. Class annotations are read directly and are not cached.
 */
package com.id.idlogik.serialization.cache;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultIdLogikAnnotationCache implements IdLogikAnnotationCache {

    private final Map<Class<?>, Map<String, Annotation[]>> fieldAnnotationsCache = new ConcurrentHashMap<>();

    private final FieldCache fieldCache;


    public DefaultIdLogikAnnotationCache(FieldCache fieldCache) {

      super();

      this.fieldCache = fieldCache;
    }

    @Override
    public Annotation[] getFieldAnnotations(final Class<?> clazz, final String fieldName) {

      final Map<String, Annotation[]> beanMap =
                                              this.fieldAnnotationsCache.computeIfAbsent(clazz, k -> new ConcurrentHashMap<String, Annotation[]>());
      // A missing field makes the mapping return null, which computeIfAbsent does not store, so a
      // lookup for a missing field repeats the field search on every call.
      return beanMap.computeIfAbsent(fieldName, k -> {
        final Field field = this.fieldCache.getField(clazz, fieldName);
        if (Objects.nonNull(field)) {
          // This array is cached and handed to every later caller for the same class and name.
          return field.getAnnotations();
        }
        else {
          return null;
        }
      });
    }

    @Override
    public Annotation getFieldAnnotation(final Class<?> clazz, final String fieldName,
                                         final Set<Class<? extends Annotation>> annotationTypes) {

      // Returns the first annotation in the array whose type is in the set, or null when the field
      // is missing or carries none of them.
      final Annotation[] annotations = getFieldAnnotations(clazz, fieldName);
      if (Objects.isNull(annotations)) {
        return null;
      }

      for (Annotation annotation : annotations) {
        if (annotationTypes.contains(annotation.annotationType())) {
          return annotation;
        }
      }

      return null;
    }

    @Override
    public Annotation getFieldAnnotation(final Class<?> clazz, final String fieldName,
                                         final Class<? extends Annotation> annotationType) {

      return getFieldAnnotation(clazz, fieldName, Collections.singleton(annotationType));
    }

    @Override
    public Annotation getClassAnnotation(final Class<?> clazz, final Class<? extends Annotation> annotationType) {

      // getAnnotation also finds annotations inherited from a superclass when the annotation type
      // is marked @Inherited.
      return clazz.getAnnotation(annotationType);
    }
  }
