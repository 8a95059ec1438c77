/*
 * Escapes Velocity references matched by the configured match attribute, formatting each value's
 * string form with AbdaTextFormat and choosing between plain and word-wrapped formatting on every
 * call from runtime configuration.
 */
package com.id.shared.app.util.templating.velocity.escape;

import com.id.shared.app.util.AbdaTextFormat;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.app.event.implement.EscapeReference;

/**
 * Escapet Daten in Webabdas und Service-Abdas mit der Methode
 * {@link com.id.shared.app.util.AbdaTextFormat#format(String,int)}.
 */
public class EscapeAbdaTextReference extends EscapeReference {
	/*
	 * @see EscapeReference#escape(java.lang.Object)
	 */
	protected String escape(final Object value) {
		final ExtendedProperties config = getRuntimeServices().getConfiguration();
		// Word wrap is off unless "eventhandler.escape.abdatext.usewordwrap" is true; then the
		// two-argument format gets the wordwrapmax setting, defaulting to 80.
		if (config.getBoolean("eventhandler.escape.abdatext.usewordwrap", false)) {
			final int max = config.getInt("eventhandler.escape.abdatext.wordwrapmax", 80);
			return AbdaTextFormat.format(value.toString(), max);
		} else {
			return AbdaTextFormat.format(value.toString());
		}
	}

	/*
	 * @see EscapeReference#getMatchAttribute()
	 */
	protected String getMatchAttribute() {
		return "eventhandler.escape.abdatext.match";
	}
}
