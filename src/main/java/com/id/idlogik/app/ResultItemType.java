package com.id.idlogik.app;

/**
 * Kind of value a {@link ResultItem} holds. NONE marks an item, or a Java type, without one of
 * the other kinds.
 */
public enum ResultItemType {
	OBJECT, ARRAY, STRING, NUMBER, BOOLEAN, NONE
}
