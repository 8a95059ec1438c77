/*
 * Field annotation, kept at runtime for reflection, that marks a field as a serialized collection,
 * with an optional name and a read-only flag.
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
public @interface IdLogikCollection {
  String name() default "";
  
  boolean readOnly() default false;
}
