/*
 * Gives callers one shared Mutex object per id, kept in a weak map so unused ones can be
 * collected; every map access locks the map itself.
 */
package com.id.shared.app.mutex;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public class MutexManager<T> {

	private final Map<Mutex<T>, WeakReference<Mutex<T>>> mutexes = new WeakHashMap<>();

	public Mutex<T> getMutex(T id) {
		Objects.requireNonNull(id);

		Mutex<T> mutexId = new Mutex<>(id);
		Mutex<T> result;
		synchronized (mutexes) {
			WeakReference<Mutex<T>> reference = mutexes.computeIfAbsent(mutexId, WeakReference::new);
			result = reference.get();
			// A cleared reference means the earlier mutex was collected.
			if (result == null) {
				mutexes.put(mutexId, new WeakReference<>(mutexId));
				result = mutexId;
			}
		}
		return result;
	}

	public int size() {
		synchronized (mutexes) {
			return mutexes.size();
		}
	}
}
