/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

import org.odmg.ODMGRuntimeException;

/** Errors of the stand-in, e.g. "object not assigned to a database". */
public class POETRuntimeException extends ODMGRuntimeException {

	public POETRuntimeException(String message) {
		super(message);
	}
}
