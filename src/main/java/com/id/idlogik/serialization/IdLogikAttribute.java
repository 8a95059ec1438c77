/*
 * Field annotation, kept at runtime for reflection, that marks a field as a serialized attribute,
 * with its name, default value, null, required and read-only flags, temporal kind, a reference and
 * dependencies.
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
public @interface IdLogikAttribute {
  String name() default "";
  
  String defaultValue() default "";
  
  boolean defaultNull() default true;
  
  boolean required() default false;
  
  boolean readOnly() default false;
  
  IdLogikTemporal temporal() default IdLogikTemporal.NONE;

  String reference() default "";

	String[] dependencies() default {};

}
