/*
 * Marker annotation with no members, kept at runtime and placed on a field to flag it as the
 * identifier.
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
public @interface IdLogikId {
}
