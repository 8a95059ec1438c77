/*
 * Transliterates lowercase German special letters in a string and logs JSON structures as an
 * indented key tree. printJsonTree and printJsonArray recurse into each other, sharing one
 * StringBuilder and a level counter worth three spaces of indent per level. The one-argument forms
 * start at level 0, log the text once at info level and print any JSONException.
 */
package com.id.shared.jira;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JsonUtil {
	private static final Logger logger = LoggerFactory.getLogger(JsonUtil.class);

	private JsonUtil() {
		// prevent instantiation
	}

	private static final String DEFAULT_ENCODING = "UTF-8";

	public static String toJsonEncoding(String str) throws UnsupportedEncodingException {
		// Only lowercase letters are replaced; uppercase Ä, Ö and Ü pass through unchanged.
		str = str.replace("\u00fc", "ue").replace("\u00f6", "oe").replace("\u00e4", "ae").replace("\u00df", "ss");
		// The bytes are encoded and decoded as UTF-8, so the text is unchanged whatever the
		// platform default charset.
		return new String(str.getBytes(DEFAULT_ENCODING), DEFAULT_ENCODING);
	}

	public static void printJsonTree(JSONObject json) {
		try {
			StringBuilder sb = new StringBuilder();
			printJsonTree(json, 0, sb);
			logger.info(sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void printJsonTree(JSONObject json, int level, StringBuilder sb) throws JSONException {
		Iterator<?> sortedKeys = json.keys();
		if (sortedKeys == null) {
			return;
		}
		while (sortedKeys.hasNext()) {
			Object o = sortedKeys.next();
			for (int i = 0; i < level; i++) {
				sb.append("   ");
			}
			sb.append(o);
			// Nested objects and arrays continue on the following lines one level deeper, while
			// scalars print as key:value; e.g. {"a":{"b":1}} gives "a" and then "   b:1".
			Object object = json.get((String) o);
			if (object instanceof JSONObject) {
				sb.append("\n");
				printJsonTree((JSONObject) object, level + 1, sb);
			} else if (object instanceof JSONArray) {
				sb.append("\n");
				printJsonArray((JSONArray) object, level + 1, sb);
			} else {
				sb.append(":" + json.getString((String) o) + "\n");
			}
		}
	}

	public static void printJsonArray(JSONArray json) {
		try {
			StringBuilder sb = new StringBuilder();
			printJsonArray(json, 0, sb);
			logger.info(sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void printJsonArray(JSONArray payload, int level, StringBuilder sb) throws JSONException {
		for (int j = 0; j < payload.length(); j++) {
			Object obj = payload.get(j);
			// Array elements have no key; an object element is printed two levels deeper than the
			// key holding the array, followed by a "," line one level deeper than that key.
			if (obj instanceof JSONObject) {
				printJsonTree((JSONObject) obj, level + 1, sb);
				for (int i = 0; i < level; i++) {
					sb.append("   ");
				}
				sb.append(",\n");
			} else if (obj instanceof JSONArray) {
				printJsonArray((JSONArray) obj, level + 1, sb);
			} else {
				// Scalar elements get no indent and a leading colon, e.g. [1,2] prints the lines
				// ":1" and ":2".
				sb.append(":" + obj + "\n");
			}
		}
	}
}
