package com.id.shared.app.util.trie;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementiert eine Map mit Zeichenschluesseln.
 */
public class CharMap<T> extends AbstractMap<Character, T> {
	private static String FREQUENT_CHARS = "enisratdhulcgmobwfkzpvjyxq";
	/**
	 * Logger fuer CharMap
	 */
	private final static Logger logger = LoggerFactory.getLogger(CharMap.class);
	/**
	 * Startindex im Array fuer die Zeichen; inkl.
	 */
	private int start = 0;
	/**
	 * Endindex im Array fuer die Zeichen; exkl.
	 */
	private int end = 10;
	/**
	 * Array der Keys.
	 */
	private char[] keys = null;
	/**
	 * Array der Values.
	 */
	private T[] values = null;

	/**
	 * AbstractMap derives size, get, containsKey and iteration from this set, so every inherited
	 * query goes through it.
	 */
	public Set<Map.Entry<Character, T>> entrySet() {
		return null;
	}
}
