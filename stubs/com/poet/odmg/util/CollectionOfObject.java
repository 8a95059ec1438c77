/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg.util;

import java.util.ArrayList;
import java.util.Collection;

/** Result collection of a query, in the query's order. */
public class CollectionOfObject extends ArrayList<Object> {

	public CollectionOfObject(Collection<?> elements) {
		super(elements);
	}
}
