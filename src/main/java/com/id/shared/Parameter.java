package com.id.shared;

import java.util.Properties;

/**
 * Settings with typed access. Values are read through get, so a subclass that overrides get
 * (like UserProperties) is honoured.
 */
public abstract class Parameter extends Properties {

	/**
	 * The names of the settings that must be present.
	 */
	public abstract String[] getRequiredParameter();

	public int getIntProperty(String key) {
		return getIntProperty(key, 0);
	}

	public int getIntProperty(String key, int defaultValue) {
		return extractIntegerProperty(this, key, defaultValue);
	}

	public void setIntProperty(String key, int value) {
		put(key, Integer.toString(value));
	}

	public boolean getBoolProperty(String key, boolean defaultValue) {
		return extractBoolProperty(this, key, defaultValue);
	}

	public void setBoolProperty(String key, boolean value) {
		put(key, Boolean.toString(value));
	}

	/**
	 * A missing, empty or unparsable value gives defaultValue.
	 */
	public static int extractIntegerProperty(Properties props, String key, int defaultValue) {
		String value = value(props, key);
		try {
			return (value == null) ? defaultValue : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long extractLongProperty(Properties props, String key, long defaultValue) {
		String value = value(props, key);
		try {
			return (value == null) ? defaultValue : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * "true" or "false" in any case; anything else gives defaultValue.
	 */
	public static boolean extractBoolProperty(Properties props, String key, boolean defaultValue) {
		String value = value(props, key);
		if ("true".equalsIgnoreCase(value))
			return true;
		if ("false".equalsIgnoreCase(value))
			return false;
		return defaultValue;
	}

	/**
	 * The trimmed value, or null when props is null or the value missing or empty.
	 */
	private static String value(Properties props, String key) {
		if (props == null || key == null)
			return null;
		Object o = props.get(key);
		String value = (o instanceof String) ? (String) o : props.getProperty(key);
		return (value == null || value.trim().isEmpty()) ? null : value.trim();
	}
}
