/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg.util;

import java.util.Vector;

/** A persistent array of objects; in memory simply a Vector. */
public class ArrayOfObject extends Vector<Object> {
}
