/*
 * A mutable name-to-value string map shared across transformer calls; getProperty returns null
 * both for absent names and for names set to null, and only hasProperty tells these apart.
 */
package com.id.shared.app.epa.transformation;

import java.util.HashMap;
import java.util.Map;

public class TransformationContext {
	private Map<String, String> map = new HashMap<>();
	
	public void setProperty(String name, String value) {
		map.put(name, value);
	}

	public boolean hasProperty(String name) {
		return map.containsKey(name);
	}

	public void removeProperty(String name) {
		map.remove(name);
	}

	public String getProperty(String name) {
		return map.get(name);
	}
}
