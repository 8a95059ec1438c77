/*
 * Field annotation, kept at runtime for reflection, that marks a field as embedded, with an
 * ignoreCollections flag that defaults to false.
 */
package com.id.idlogik.serialization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IdLogikEmbedded {
  boolean ignoreCollections() default false;
}
