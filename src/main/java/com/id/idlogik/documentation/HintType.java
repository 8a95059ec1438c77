package com.id.idlogik.documentation;

/**
 * How the value of a {@link Hint} is used: LINK points to a page.
 */
public enum HintType {
	LINK
}
