/*
 * Implements the generic DAO on a single EntityManager that is set after construction. Every
 * method delegates to it, so setEntityManager must come before any other call. The constructor
 * finds the entity class once by reflection, and the transaction methods act on the manager's own
 * EntityTransaction.
 */
package com.id.persistence;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/**
 * {@link GenericDao} over a JPA {@link EntityManager}. The entity class is the first type argument
 * the subclass gives, e.g. <code>class FooDao extends GenericJpaDao&lt;Foo, Integer&gt;</code>.
 */
public abstract class GenericJpaDao<T, K> implements GenericDao<T, K>
{
	private final Class<T> entityClass;

	private EntityManager entityManager;

	@SuppressWarnings("unchecked")
	protected GenericJpaDao()
	{
		Class<?> c = getClass();
		// Climbs from the runtime class until its superclass is the parameterized GenericJpaDao.
		// For example, with BaseDao extends GenericJpaDao<Foo, Integer> and FooDao extends
		// BaseDao, the loop moves from FooDao to BaseDao and takes Foo.
		while (!(c.getGenericSuperclass() instanceof ParameterizedType
				&& ((ParameterizedType) c.getGenericSuperclass()).getRawType() == GenericJpaDao.class))
		{
			c = c.getSuperclass();
		}
		this.entityClass = (Class<T>) ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public void setEntityManager(EntityManager entityManager)
	{
		this.entityManager = entityManager;
	}

	public T get(K id)
	{
		return entityManager.find(entityClass, id);
	}

	@SuppressWarnings("unchecked")
	public List<T> getAll()
	{
		// Selects every entity of the class with JPQL; no ordering is requested.
		return entityManager.createQuery("SELECT e FROM " + entityClass.getName() + " e").getResultList();
	}

	public void persist(T entity)
	{
		entityManager.persist(entity);
	}

	public void remove(T entity)
	{
		entityManager.remove(entity);
	}

	public void begin()
	{
		entityManager.getTransaction().begin();
	}

	public void commit()
	{
		entityManager.getTransaction().commit();
	}

	public void rollback()
	{
		EntityTransaction tx = entityManager.getTransaction();
		// Checking isActive makes rollback do nothing when no transaction runs, as GenericDao
		// promises, because JPA rejects rollback on an inactive transaction.
		if (tx.isActive())
		{
			tx.rollback();
		}
	}
}
