/*
 * Looks up field and class annotations and defines the set of annotation types that mark a field
 * as a serialized member.
 */
package com.id.idlogik.serialization.cache;

import com.id.idlogik.serialization.IdLogikAttribute;
import com.id.idlogik.serialization.IdLogikCollection;
import com.id.idlogik.serialization.IdLogikEmbedded;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public interface IdLogikAnnotationCache {

    /**
     * Unmodifiable set of IdLogikAttribute, IdLogikCollection and IdLogikEmbedded, usable as the
     * annotationTypes argument of getFieldAnnotation; IdLogikId is not in it.
     */
    Set<Class<? extends Annotation>> DEFAULT_MEMBER_TYPES = Collections.unmodifiableSet(new HashSet<>(
                                                                                                              Arrays.asList(IdLogikAttribute.class,
                                                                                                                            IdLogikCollection.class,
                                                                                                                            IdLogikEmbedded.class
                                                                                                                            )));


    /**
     * Returns null when no field with that name is found, as DefaultIdLogikAnnotationCache does.
     */
    Annotation[] getFieldAnnotations(Class<?> clazz, String fieldName);

    /**
     * Returns one annotation on the field whose type is in the given set, or null when there is
     * none.
     */
    Annotation getFieldAnnotation(Class<?> clazz, String fieldName, Set<Class<? extends Annotation>> annotationTypes);

    Annotation getFieldAnnotation(Class<?> clazz, String fieldName, Class<? extends Annotation> annotationType);

    Annotation getClassAnnotation(Class<?> clazz, Class<? extends Annotation> annotationType);

  }
