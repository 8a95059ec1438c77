/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

/** The object is not (or no longer) in the database as the transaction sees it. */
public class NoSuchObjectException extends POETRuntimeException {

	public NoSuchObjectException(String message) {
		super(message);
	}
}
