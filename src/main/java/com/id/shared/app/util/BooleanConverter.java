/*
 * Maps text to a Boolean by matching it case-insensitively against the keys of these constants,
 * such as "1", "t", "wahr" or "TRUE"; text that matches none, including null, yields the given
 * default, or FALSE from the one-argument form.
 */
package com.id.shared.app.util;

import java.util.Arrays;

public enum BooleanConverter {
	
	ONE("1", true),
	ZERO("0", false),
	T("t", true),
	F("f", false),
	WAHR("wahr", true),
	FALSCH("falsch", false),
	TRUE("true", true),
	FALSE("false", false);
	
	private final String key;
	private final boolean value;
	
	private BooleanConverter(String key, boolean value) {
		this.key = key;
		this.value = value;
	}

	public static Boolean convert(String str) {
		return convert(str, Boolean.FALSE);
	}
	
	public static Boolean convert(String str, Boolean defaultValue) {
		return Arrays.stream(BooleanConverter.values())
			.filter(bc -> bc.getKey().equalsIgnoreCase(str))
			.map(bc -> bc.getValue())
			.findFirst()
			.orElse(defaultValue);
	}
	
	private String getKey() {
		return key;
	}
	
	private boolean getValue() {
		return value;
	}
	
}
