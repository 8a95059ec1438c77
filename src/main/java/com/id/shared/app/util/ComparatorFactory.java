package com.id.shared.app.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Map;

/**
 * Comparators are cached: one per TYPE for the life of the class, and reflective ones under a key
 * naming class, method and parameter type.
 */
public class ComparatorFactory
	implements ComparatorTypes
{

//<editor-fold defaultstate="collapsed" desc="Instance Management">
	private static final Map<TYPE, Comparator> typedComparators = new EnumMap<>(TYPE.class);
	/**
	 * Keys look like "com.x.Foo.getName()" or "com.x.Util.cmp(com.x.Foo)", so both reflective
	 * kinds share this cache without clashing.
	 */
	private static final LRUCache<String, Comparator> genericComparators = new LRUCache<>(30);

	/**
	 * Tries to fetch an instance of the implemented comparator of the given type.
	 * 
	 * @throws IllegalArgumentException if given type is null or an unsupported or unknown comparator type
	 * @param type {@link TYPE} of the comparator
	 * @return comparator for objects
	 */
	public static Comparator getInstance(TYPE type)
		throws IllegalArgumentException
	{
		if (type == null)
		{
			throw new IllegalArgumentException("no comparator type given: null");
		}
		Comparator result;
		// Lookup and creation happen under one lock, so each type is created once and the same
		// instance is returned afterwards.
		synchronized (typedComparators)
		{
			result = typedComparators.get(type);
			if (result == null)
			{
				result = createInstance(type);
				typedComparators.put(type, result);
			}
		}
		return result;
	}

	/**
	 * Tries to create a new comparator instance.
	 * 
	 * @throws IllegalArgumentException if given type is null or an unsupported or unknown comparator type
	 * @param type {@code int} corresponding to the ordinal of the enum
	 * @return comparator for objects
	 */
	public static Comparator getInstance(int type) throws IllegalArgumentException
	{
		// The int is the enum ordinal; e.g. 2 is ALPHABETICAL. IDOBJECT4DATE passes this range
		// check, but createInstance rejects it.
		final TYPE[] types = ComparatorTypes.TYPE.values();
		if (type >= 0 && type < types.length)
		{
			return getInstance(types[type]);
		}
		else
		{
			throw new IllegalArgumentException("Unknown or unsupported ComparatorType: " + type);
		}
	}

	private static Comparator createInstance(TYPE type) throws IllegalArgumentException
	{
		final Comparator result;
		switch (type)
		{
			case CHARSEQUENCE_LENGTH:
				result = new Comparator()
				{
					@Override
					public int compare(Object o1, Object o2)
					{
						// Null and non-CharSequence values count as length -1, so they sort before
						// empty strings.
						int length1 = (o1 != null && o1 instanceof CharSequence ? ((CharSequence) o1).length() : -1);
						int length2 = (o2 != null && o2 instanceof CharSequence ? ((CharSequence) o2).length() : -1);
						return length1 - length2;
					}
				};
				break;
			case NULL:
				// Only separates null from non-null. Any two non-null values are equal, which
				// leaves the order to later comparators in a list.
				result = new Comparator()
				{
					@Override
					public int compare(Object o1, Object o2)
					{
						if (o1 == null)
						{
							return (o2 == null ? 0 : -1);
						}
						if (o2 == null)
						{
							return 1;
						}
						return 0;
					}
				};
				break;
			case ALPHABETICAL:
				// Uses the default-locale collator. TERTIARY strength keeps case and accent
				// differences significant. Collator.compare(Object, Object) casts to String, so
				// other types throw ClassCastException.
				final Collator collator = Collator.getInstance();
				collator.setStrength(Collator.TERTIARY);
				result = new Comparator()
				{
					@Override
					public int compare(Object o1, Object o2)
					{
						if (o1 == null)
						{
							return (o2 == null ? 0 : -1);
						}
						if (o2 == null)
						{
							return 1;
						}
						return collator.compare(o1, o2);
					}
				};
				break;
			default:
				throw new IllegalArgumentException("Unknown or unsupported ComparatorType: " + type);
		}
		return result;
	}

	/**
	 * Tries to fetch an instance of a compareable-object-comparator which is only usable for
	 * concrete types.
	 * <p>
	 * The return type of the given method must be {@link Comparable} or primitiv to be comparable.
	 * Also <b>only the method naming is supported!</b> So as it is more safe to use only getter methods.
	 * <p>
	 * This comparator uses {@link Method#invoke(java.lang.Object, java.lang.Object[]) } for invoking the given getter method and
	 * uses the returned value for comparation.
	 *
	 * @throws IllegalArgumentException if given type is <b>null</b> or method naming is incorrect
	 * @param <R> type of objects to compare
	 * @param type {@link Class} of objects to be compared
	 * @param methodName name of a method of the given class which doesn't have any parameters
	 * @return comparator for objects
	 */
	public static <R> Comparator<R> getInstance(Class<R> type, String... methodName)
		throws IllegalArgumentException
	{
		// Each name adds one comparator in order, and later ones only break ties left by earlier
		// ones. The first unknown name throws, and nothing is returned.
		if (type == null)
		{
			throw new IllegalArgumentException("no comparable type given");
		}
		if (methodName == null || methodName.length == 0)
		{
			throw new IllegalArgumentException("no method names given");
		}
		ComparatorList<R> result = new ComparatorList<>();
		for (String methodStr : methodName)
		{
			final String cacheKey = String.format("%s.%s()", type.getName(), methodStr);
			Comparator<R> comparator = genericComparators.get(cacheKey);
			if (comparator == null)
			{
				try
				{
					comparator = createInstance(type, methodStr);
				}
				catch (NoSuchMethodException ex)
				{
					throw new IllegalArgumentException("failed to create comparator " + cacheKey + ": " + ex.getMessage(), ex);
				}
				genericComparators.put(cacheKey, comparator);
			}
			result.add(comparator);
		}
		return result;
	}

	/**
	 * Tries to fetch an instance of a compareable-object-comparator which is only usable for
	 * concrete types.
	 * <p>
	 * The return type of the given method must be {@link Comparable} or primitiv to be comparable.
	 * Also <b>only the method naming is supported!</b>
	 * <p>
	 * This comparator uses {@link Method#invoke(java.lang.Object, java.lang.Object[]) } for invoking the given method
	 * on the declaring class with each object as argument and uses the returned value for comparation.
	 * 
	 * @throws IllegalArgumentException if given type is <b>null</b> or method naming is incorrect
	 * @param <R> type of objects to compare
	 * @param DeclaringClass {@link Class} where the methods are implemented (can also be <b>null</b>)
	 * @param paramType {@link Class} of objects to be compared 
	 * @param methodName name of a method of the declaring class which takes one parameter of paramType
	 * @return comparator for objects
	 */
	public static <R> Comparator<R> getInstance(Class DeclaringClass, Class<R> paramType, String... methodName)
		throws IllegalArgumentException
	{
		if (paramType == null)
		{
			throw new IllegalArgumentException("no comparable type given");
		}
		if (methodName == null || methodName.length == 0)
		{
			throw new IllegalArgumentException("no method names given");
		}
		// Without a declaring class, the names are taken as getters of paramType.
		if (DeclaringClass == null)
		{
			return getInstance(paramType, methodName);
		}
		ComparatorList<R> result = new ComparatorList<>();
		for (String methodStr : methodName)
		{
			final String cacheKey = String.format("%s.%s(%s)", DeclaringClass.getName(), methodStr, paramType.getName());
			Comparator<R> comparator = genericComparators.get(cacheKey);
			if (comparator == null)
			{
				try
				{
					comparator = createInstance(DeclaringClass, paramType, methodStr);
				}
				catch (NoSuchMethodException ex)
				{
					throw new IllegalArgumentException("failed to create comparator " + cacheKey + ": " + ex.getMessage(), ex);
				}
				genericComparators.put(cacheKey, comparator);
			}
			result.add(comparator);
		}
		return result;
	}

	private static <R> Comparator<R> createInstance(Class<R> paramType, String methodName)
		throws NoSuchMethodException, IllegalArgumentException
	{
		if (paramType == null)
		{
			throw new IllegalArgumentException("no comparable type given");
		}
		if (TextUtils.isEmpty(methodName))
		{
			throw new IllegalArgumentException("no methodname given");
		}
		// getMethod finds only public methods, inherited ones included, and here only those with
		// no parameters.
		final Method METHOD = paramType.getMethod(methodName);
		final Class returnType = METHOD.getReturnType();
		//primitive return values are accepted, as invoke boxes them into comparables
		final String methodShortName = String.format("%s.%s()", paramType.getSimpleName(), methodName);
		if (!Comparable.class.isAssignableFrom(returnType) && !returnType.isPrimitive())
		{
			throw new IllegalArgumentException("return type of method " + methodShortName + " is not comparable: " + returnType);
		}
		return new Comparator<R>()
		{
			final String toString = "Generic Comparator<%s> " + methodShortName;

			@Override
			public int compare(R o1, R o2)
			{
				try
				{
					// invoke boxes primitive results, so they compare as their wrapper types.
					Comparable result1 = (Comparable) METHOD.invoke(o1);
					Comparable result2 = (Comparable) METHOD.invoke(o2);
					return result1.compareTo(result2);
				}
				catch (IllegalAccessException | InvocationTargetException ex)
				{
					String message = String.format("%s occured in %s: %s", ex.getClass().getSimpleName(), toString(), ex.getMessage());
					throw new RuntimeException(message, ex);
				}
			}
		};
	}

	private static <R> Comparator<R> createInstance(Class DeclaringClass, Class<R> paramType, String methodName)
		throws NoSuchMethodException, IllegalArgumentException
	{
		if (paramType == null)
		{
			throw new IllegalArgumentException("no comparable type given");
		}
		if (TextUtils.isEmpty(methodName))
		{
			throw new IllegalArgumentException("no methodname given");
		}
		// The parameter type must match the declared one exactly; a method taking a supertype is
		// not found.
		final Method METHOD = DeclaringClass.getMethod(methodName, paramType);
		final Class returnType = METHOD.getReturnType();
		//primitive return values are accepted, as invoke boxes them into comparables
		final String methodShortName = String.format("%s.%s(%s)", DeclaringClass.getSimpleName(), methodName, paramType.getSimpleName());
		if (!Comparable.class.isAssignableFrom(returnType) && !returnType.isPrimitive())
		{
			throw new IllegalArgumentException("return type of method " + methodShortName + " is not comparable: " + returnType);
		}
		return new Comparator<R>()
		{
			final String toString = "Generic Comparator<%s> " + methodShortName;
			
			@Override
			public int compare(R o1, R o2)
			{
				Throwable cause = null;
				try
				{
					// The receiver argument is ignored for static methods, so each object is
					// passed as the only argument.
					Comparable result1 = (Comparable) METHOD.invoke(DeclaringClass, o1);
					Comparable result2 = (Comparable) METHOD.invoke(DeclaringClass, o2);
					return result1.compareTo(result2);
				}
				catch (IllegalAccessException ex)
				{
					cause = ex;
				}
				catch (InvocationTargetException ex)
				{
					// Reports the exception thrown inside the method rather than the reflective
					// wrapper.
					cause = ex.getCause();
					if (cause == null)
					{
						cause = ex;
					}
				}
				String message = String.format("%s occured in %s: %s", cause.getClass().getSimpleName(), toString(), cause.getMessage());
				throw new RuntimeException(message, cause);
			}

			@Override
			public String toString()
			{
				return toString;
			}
		};
	}
	//</editor-fold>
}
