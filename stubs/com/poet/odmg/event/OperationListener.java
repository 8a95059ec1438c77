/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg.event;

/** Marker for listeners on database operations; the project registers none. */
public interface OperationListener {
}
