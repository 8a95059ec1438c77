package com.id.persistence;

import java.util.List;

/**
 * Generic DAO of the entities of type <code>T</code> with primary key type <code>K</code>: reading,
 * storing and removing entities, and the transaction they run in.
 */
public interface GenericDao<T, K>
{
	/**
	 * @return the entity with the primary key <code>id</code>, or null
	 */
	T get(K id);

	/**
	 * @return all entities of the type
	 */
	List<T> getAll();

	void persist(T entity);

	void remove(T entity);

	void begin();

	void commit();

	/**
	 * Rolls the running transaction back; does nothing when none is running.
	 */
	void rollback();
}
