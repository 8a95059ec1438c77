/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg.event;

/** Listener on the persistent objects of one transaction; the project's listeners handle no event. */
public interface PersistentObjectListener {
}
