package com.id.persistence;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.persistence.Id;

/**
 * Helpers for JPA entities.
 */
public final class JPAUtils
{
	private JPAUtils()
	{
	}

	/**
	 * @return the value of the entity's primary key: the field or getter annotated with {@link Id},
	 *         searched in the entity's class and its superclasses
	 * @throws IllegalArgumentException if the class has no such field or getter
	 */
	public static Object getIdValue(Object entity)
	{
		for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass())
		{
			try
			{
				for (Field f : c.getDeclaredFields())
				{
					if (f.isAnnotationPresent(Id.class))
					{
						f.setAccessible(true);
						return f.get(entity);
					}
				}
				for (Method m : c.getDeclaredMethods())
				{
					if (m.getParameterCount() == 0
							&& m.isAnnotationPresent(Id.class))
					{
						m.setAccessible(true);
						return m.invoke(entity);
					}
				}
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalArgumentException("Cannot read the id of " + entity.getClass().getName(), e);
			}
		}
		throw new IllegalArgumentException("No @Id in " + entity.getClass().getName());
	}
}
