/*
 * Turns any object into HTML text by passing its toString() to HTMLUtils.text2Html; null gives an
 * empty string.
 */
package com.id.shared.app.util.templating.velocity.escape;

import com.id.shared.app.util.HTMLUtils;

/**
 * Enkodiert Objekte als HTML.
 * 
 * @see com.id.shared.app.util.HTMLUtils
 */
public class SimpleHtmlEscaper {
	public String escapeHtml(final Object value) {
		String result = "";
		if (value != null) {
			result = HTMLUtils.text2Html(value.toString());
		}
		return result;
	}
}
