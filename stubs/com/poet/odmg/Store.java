/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The contents of one database, shared by every Database object opened on the same name, for the
 * life of the JVM: the objects (with their ids, in id order), which of them are committed, the names
 * bound to objects, the locks, and which transaction each thread is attached to. All access holds the
 * store's monitor.
 */
final class Store {

	private static final Map<String, Store> STORES = new HashMap<>();

	final String url;
	private long nextNumber = 1;
	private final Map<String, Integer> classIds = new HashMap<>();
	/** every object with an id: committed ones and those inserted by open transactions */
	final IdentityHashMap<Object, ObjectId> ids = new IdentityHashMap<>();
	final TreeMap<Long, Object> byNumber = new TreeMap<>();
	final IdentityHashMap<Object, Boolean> committed = new IdentityHashMap<>();
	final Map<String, Object> names = new HashMap<>();
	/** object -> (transaction -> lock mode held) */
	final IdentityHashMap<Object, Map<Transaction, Integer>> locks = new IdentityHashMap<>();
	final Map<Thread, Transaction> attached = new WeakHashMap<>();

	private Store(String url) {
		this.url = url;
	}

	static synchronized Store named(String url) {
		return STORES.computeIfAbsent(url, Store::new);
	}

	/** The store holding obj, if any other than this one. */
	static synchronized Store holding(Object obj, Store except) {
		for (Store s : STORES.values()) {
			if (s != except) {
				synchronized (s) {
					if (s.ids.containsKey(obj)) {
						return s;
					}
				}
			}
		}
		return null;
	}

	synchronized ObjectId assignId(Object obj) {
		int classId = classIds.computeIfAbsent(obj.getClass().getName(), k -> classIds.size() + 1);
		ObjectId id = new ObjectId(classId, nextNumber++);
		ids.put(obj, id);
		byNumber.put(id.number(), obj);
		return id;
	}

	synchronized void dropId(Object obj) {
		ObjectId id = ids.remove(obj);
		if (id != null) {
			byNumber.remove(id.number());
		}
		committed.remove(obj);
		names.values().removeIf(o -> o == obj);
	}

	synchronized Object byId(ObjectId id) {
		Object obj = byNumber.get(id.number());
		return obj != null && id.equals(ids.get(obj)) ? obj : null;
	}

	synchronized String describe(Object obj) {
		ObjectId id = ids.get(obj);
		return id != null ? id.toString() : String.valueOf(obj);
	}

	// ---- object state, saved when a transaction first touches an object and restored on abort

	private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

	static List<Field> fields(Class<?> c) {
		synchronized (FIELDS) {
			List<Field> list = FIELDS.get(c);
			if (list == null) {
				list = new ArrayList<>();
				for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
					for (Field f : k.getDeclaredFields()) {
						int m = f.getModifiers();
						if (Modifier.isStatic(m) || Modifier.isTransient(m) || Modifier.isFinal(m) && f.getType().isPrimitive()) {
							continue;
						}
						try {
							f.setAccessible(true);
							list.add(f);
						} catch (RuntimeException e) {
							// a JDK type: its fields are not the object's persistent state here
						}
					}
				}
				FIELDS.put(c, list);
			}
			return list;
		}
	}

	/** A field value with a copy of what it held, for collections, maps, dates and arrays. */
	private static final class Held {
		final Object ref;
		final Object copy;

		Held(Object ref, Object copy) {
			this.ref = ref;
			this.copy = copy;
		}
	}

	private static Object hold(Object v) {
		if (v instanceof Collection) {
			return new Held(v, new ArrayList<>((Collection<?>) v));
		} else if (v instanceof Map) {
			return new Held(v, new LinkedHashMap<>((Map<?, ?>) v));
		} else if (v instanceof Date) {
			return new Held(v, ((Date) v).getTime());
		} else if (v != null && v.getClass().isArray()) {
			int n = Array.getLength(v);
			Object[] copy = new Object[n];
			for (int i = 0; i < n; i++) {
				copy[i] = Array.get(v, i);
			}
			return new Held(v, copy);
		}
		return v;
	}

	static Object[] state(Object obj) {
		List<Field> fields = fields(obj.getClass());
		Object[] state = new Object[fields.size()];
		try {
			for (int i = 0; i < state.length; i++) {
				state[i] = hold(fields.get(i).get(obj));
			}
		} catch (IllegalAccessException e) {
			throw new POETRuntimeException(e.toString());
		}
		return state;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void restore(Object obj, Object[] state) {
		List<Field> fields = fields(obj.getClass());
		try {
			for (int i = 0; i < state.length; i++) {
				Object v = state[i];
				if (v instanceof Held) {
					Held h = (Held) v;
					if (h.ref instanceof Collection) {
						((Collection) h.ref).clear();
						((Collection) h.ref).addAll((Collection) h.copy);
					} else if (h.ref instanceof Map) {
						((Map) h.ref).clear();
						((Map) h.ref).putAll((Map) h.copy);
					} else if (h.ref instanceof Date) {
						((Date) h.ref).setTime((Long) h.copy);
					} else {
						Object[] copy = (Object[]) h.copy;
						for (int j = 0; j < copy.length; j++) {
							Array.set(h.ref, j, copy[j]);
						}
					}
					v = h.ref;
				}
				Field f = fields.get(i);
				if (!Modifier.isFinal(f.getModifiers())) {
					f.set(obj, v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new POETRuntimeException(e.toString());
		}
	}

	static boolean changed(Object obj, Object[] saved) {
		Object[] now = state(obj);
		for (int i = 0; i < now.length; i++) {
			Object a = now[i];
			Object b = saved[i];
			if (a instanceof Held && b instanceof Held) {
				Held x = (Held) a;
				Held y = (Held) b;
				if (x.ref != y.ref || !(x.copy instanceof Object[] ? java.util.Arrays.equals((Object[]) x.copy, (Object[]) y.copy)
						: Objects.equals(x.copy, y.copy))) {
					return true;
				}
			} else if (a instanceof Held || b instanceof Held || !Objects.equals(a, b)) {
				return true;
			}
		}
		return false;
	}
}
