package com.id.persistence;

import java.util.List;

/**
 * Base of the managers: reads and stores entities through its {@link GenericDao}, within the
 * transactions the subclass begins and ends with {@link #begin()}, {@link #commit()} and
 * {@link #rollback()}.
 */
public abstract class AbstractGenericManager<T, K>
{
	private GenericDao<T, K> dao;

	public void setDao(GenericDao<T, K> dao)
	{
		this.dao = dao;
	}

	protected void begin()
	{
		dao.begin();
	}

	protected void commit()
	{
		dao.commit();
	}

	protected void rollback()
	{
		dao.rollback();
	}

	public T get(K id)
	{
		return dao.get(id);
	}

	public List<T> getAll()
	{
		return dao.getAll();
	}

	public void persist(T entity)
	{
		dao.persist(entity);
	}
}
