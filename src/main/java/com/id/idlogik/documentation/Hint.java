package com.id.idlogik.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A named hint of a service's documentation, referred to as {{key}} in the descriptions.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Hint {
	String defaultName();

	String key();

	HintType type();

	String value();
}
