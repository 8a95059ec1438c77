package com.id.shared.app.mutex;

import java.util.Objects;

/**
 * An object to synchronize on for one id: mutexes of equal ids are equal, so {@link MutexManager} hands out
 * one instance per id.
 */
public class Mutex<T> {

	private final T id;

	public Mutex(T id) {
		this.id = Objects.requireNonNull(id);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Mutex && id.equals(((Mutex<?>) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "Mutex[" + id + "]";
	}
}
