/*
 * Builds a fixed table mapping XML markup characters, quotes and a set of accented, Greek and
 * other non-ASCII characters to entity or numeric character references, then hands each input
 * string with that table to TextUtils.subst. The table is filled once in the static initializer
 * and only read afterwards; a null input yields an empty string.
 */
package com.id.shared;

import com.id.shared.app.util.TextUtils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XMLConvert {

	/**
	 * Keys are single chars, so only characters in the Basic Multilingual Plane can be listed
	 * here.
	 */
	private static final Map<Character, String> escapeMap;

	static {
		final Map<Character, String> map = new ConcurrentHashMap<Character, String>();
		map.put('&', "&amp;");
		map.put('>', "&gt;");
		map.put('<', "&lt;");

		// Non-ASCII letters map to numeric character references built from their code point, e.g.
		// 'ä' is 228 and becomes "&#228;".
		map.put('ä', "&#228;");
		map.put('Ä', "&#196;");
		map.put('ü', "&#252;");
		map.put('Ü', "&#220;");
		map.put('ö', "&#246;");
		map.put('Ö', "&#214;");
		map.put('ß', "&#223;");
		map.put('´', "&#180;");
		map.put('é', "&#233;");

		map.put('&', "&amp;");
		map.put('â', "&#226;");
		map.put('à', "&#224;");
		map.put('á', "&#225;");
		map.put('å', "&#229;");
		map.put('ã', "&#227;");
		map.put('ç', "&#231;");
		map.put('è', "&#232;");
		map.put('é', "&#233;");
		map.put('ë', "&#235;");
		map.put('É', "&#201;");
		map.put('ú', "&#250;");
		map.put('°', "&#176;");
		map.put('®', "&#174;");
		map.put('Å', "&#197;");

		map.put('ó', "&#243;");
		map.put('ô', "&#244;");
		map.put('ò', "&#242;");
		map.put('ñ', "&#241;");

		map.put('α', "&#945;");
		map.put('β', "&#946;");
		map.put('Γ', "&#915;");
		map.put('δ', "&#948;");
		map.put('Δ', "&#916;");
		map.put('ε', "&#949;");
		map.put('κ', "&#954;");
		map.put('λ', "&#955;");
		map.put('π', "&#960;");
		map.put('ψ', "&#968;");
		map.put('Θ', "&#920;");
		map.put('ζ', "&#950;");

		map.put('č', "&#269;");
		map.put('ň', "&#328;");
		map.put('φ', "&#966;");
		map.put('ř', "&#345;");
		map.put('š', "&#353;");
		map.put('Š', "&#352;");

		map.put('„', "&#8222;");
		// Both quote kinds are included so the result can also sit inside attribute values
		// delimited by either quote.
		map.put('"', "&quot;");
		map.put('\'', "&#039;");

		// Wrapped read-only so the shared static table stays as built here.
		escapeMap = Collections.unmodifiableMap(map);
	}

	private XMLConvert() {
		// No Constructor
	}

	public static String makeXmLConformant(String s) {
		if (s == null) {
			return "";
		}
		return TextUtils.subst(s, escapeMap);

	}

}
