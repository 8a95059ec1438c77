/*
 * Class annotation, kept at runtime, that describes a serialized entity: its name, ignored
 * attributes, a parent class, attribute order and attributes required for creation.
 */
package com.id.idlogik.serialization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IdLogikEntity {
    String name() default "";

    String[] ignoreAttributes() default {};

    /**
     * void.class means no class, because an annotation member cannot default to null.
     */
    Class<?> inheritFrom() default void.class;

    String[] attributeOrder() default {};

    String[] requiredAttributesForCreation() default {};
}
