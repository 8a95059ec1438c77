/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The PersistentObjectListeners registered on one transaction. */
public class PersistentObjectEventSupport {

	private final List<PersistentObjectListener> listeners = new CopyOnWriteArrayList<>();

	public void addPersistentObjectListener(PersistentObjectListener listener) {
		listeners.add(listener);
	}

	public void removePersistentObjectListener(PersistentObjectListener listener) {
		listeners.remove(listener);
	}
}
