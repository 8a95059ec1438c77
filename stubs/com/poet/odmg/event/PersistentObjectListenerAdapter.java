/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg.event;

/** Empty PersistentObjectListener to extend. */
public class PersistentObjectListenerAdapter implements PersistentObjectListener {
}
