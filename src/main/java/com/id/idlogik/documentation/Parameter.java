/*
 * Describes one request parameter of a service. With an empty target it can only appear as an
 * element inside Parameters.
 */
package com.id.idlogik.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents one request parameter of a service.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Parameter {
	String key();

	String description();

	String format();

	String example();

	boolean required();

	Class<?> type();
}
