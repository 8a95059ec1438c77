/*
 * Wraps an IdLogikAnnotationCache so that classes and fields carrying only JAXB or JPA annotations
 * can still be read as IdLogikEntity or IdLogikAttribute. Each single-annotation lookup first asks
 * the wrapped cache. When that returns null, fallback scans the raw annotations and builds an
 * adapter. Raw field annotation arrays pass through unconverted.
 */
package com.id.idlogik.serialization.jaxb;

import com.id.idlogik.serialization.IdLogikAttribute;
import com.id.idlogik.serialization.IdLogikEntity;
import com.id.idlogik.serialization.cache.IdLogikAnnotationCache;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Temporal;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

public class JaxbToIdLogikAnnotationConverter implements IdLogikAnnotationCache {

  private IdLogikAnnotationCache idLogikAnnotationCache;

  public JaxbToIdLogikAnnotationConverter(IdLogikAnnotationCache idLogikAnnotationCache) {
    this.idLogikAnnotationCache = idLogikAnnotationCache;
  }

  @Override
  public Annotation[] getFieldAnnotations(Class<?> clazz, String fieldName) {
    // No conversion here: callers get the original JAXB and JPA annotations.
    return idLogikAnnotationCache.getFieldAnnotations(clazz, fieldName);
  }

  @Override
  public Annotation getFieldAnnotation(Class<?> clazz, String fieldName, Set<Class<? extends Annotation>> annotationTypes) {
    Annotation annotation = idLogikAnnotationCache.getFieldAnnotation(clazz, fieldName, annotationTypes);
    if (annotation == null) {
      // Field lookups take their raw annotations from the wrapped cache, whereas class lookups
      // read clazz.getAnnotations() directly.
      return fallback(idLogikAnnotationCache.getFieldAnnotations(clazz, fieldName), annotationTypes);
    }
    return annotation;
  }

  @Override
  public Annotation getFieldAnnotation(Class<?> clazz, String fieldName, Class<? extends Annotation> annotationType) {
    return getFieldAnnotation(clazz, fieldName, Collections.singleton(annotationType));
  }

  protected Annotation fallback(Annotation[] annotations, Set<Class<? extends Annotation>> annotationTypes) {

    if (annotations == null) {
      return null;
    }

    XmlRootElement rootElement = null;
    XmlAttribute attribute = null;
    Column column = null;
    Temporal temporal = null;
    // If an annotation type appears more than once, the last one in the array is kept.
    for (Annotation annotation : annotations) {
      if (annotation.annotationType() == XmlAttribute.class) {
        attribute = (XmlAttribute) annotation;
      } else if (annotation.annotationType() == Column.class) {
        column = (Column) annotation;
      } else if (annotation.annotationType() == Temporal.class) {
        temporal = (Temporal) annotation;
      } else if (annotation.annotationType() == XmlRootElement.class) {
        rootElement = (XmlRootElement) annotation;
      }
    }

    // Attribute is tried before entity, so asking for both on a field with XmlAttribute yields an
    // attribute adapter. Column or Temporal without XmlAttribute gives no adapter.
    if (annotationTypes.contains(IdLogikAttribute.class) && attribute != null) {
      return new IdLogikAttributeAdapter(attribute, column, temporal);
    } else if (annotationTypes.contains(IdLogikEntity.class) && rootElement != null) {
      return new IdLogikEntityAdapter(rootElement);
    }

    // Also reached when the requested types include neither IdLogik annotation.
    return null;
  }

  @Override
  public Annotation getClassAnnotation(Class<?> clazz, Class<? extends Annotation> annotationType) {
    Annotation annotation = idLogikAnnotationCache.getClassAnnotation(clazz, annotationType);
    if (annotation == null) {
      // Example: a class carrying only @XmlRootElement(name = "user"), asked for IdLogikEntity,
      // gets an IdLogikEntityAdapter whose name() returns "user".
      return fallback(clazz.getAnnotations(), Collections.singleton(annotationType));
    }
    return annotation;
  }
}
