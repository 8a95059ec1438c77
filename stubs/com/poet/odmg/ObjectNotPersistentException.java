/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

/** The object can not be made persistent in this database (null, or it belongs to another database). */
public class ObjectNotPersistentException extends org.odmg.ObjectNotPersistentException {

	public ObjectNotPersistentException(String message) {
		super(message);
	}
}
