package com.id.shared.app.util.templating.velocity.escape;

import com.id.shared.app.util.HTMLUtils;

import org.apache.velocity.app.event.implement.EscapeReference;

/**
 * Escapet Daten in Webabdas und Service-Abdas mit der Methode
 * {@link com.id.shared.app.util.HTMLUtils#text2Html(String,boolean)}.
 */
public class EscapeAbdaHtmlReference extends EscapeReference {
	/*
	 * @see EscapeReference#escape(java.lang.Object)
	 */
	protected String escape(final Object value) {
		// EscapeReference calls this for each reference whose name matches the configured pattern.
		// The true flag is passed to text2Html unchanged.
		return HTMLUtils.text2Html(value.toString(), true);
	}

	/*
	 * @see EscapeReference#getMatchAttribute()
	 */
	protected String getMatchAttribute() {
		// Property key whose regular expression selects which references get this HTML escaping.
		return "eventhandler.escape.abdahtml.match";
	}
}
