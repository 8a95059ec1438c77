package com.id.idlogik.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents one return code of a service; runtime codes come from the server, not the service.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Error {
	int code();

	String description();

	boolean runtime();
}
