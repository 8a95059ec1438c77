/*
 * Combines several comparators into one: nulls sort before non-null values, then each non-null
 * comparator is asked in list order, and the first nonzero result decides, else 0. add(TYPE)
 * fetches the factory's shared instance, and a type the factory rejects, such as IDOBJECT4DATE, is
 * logged and returns false.
 */
package com.id.shared.app.util;

import com.id.shared.log.CustomLoggingManagerFactory;

import java.util.ArrayList;
import java.util.Comparator;

public class ComparatorList<O>
	extends ArrayList<Comparator<? super O>>
	implements Comparator<O>
{
	public boolean add(ComparatorTypes.TYPE comparatorType)
	{
		if (comparatorType == null)
		{
			return false;
		}
		try
		{
			return add(ComparatorFactory.getInstance(comparatorType));
		}
		catch (IllegalArgumentException ex)
		{
			CustomLoggingManagerFactory.getInstance().getCustomLogging(ComparatorList.class)
				.warn("Tried to add an unsupported comparator!", ex);
			return false;
		}
	}

	@Override
	public int compare(O o1, O o2)
	{
		if (o1 == null)
		{
			return (o2 == null ? 0 : -1);
		}
		if (o2 == null)
		{
			return 1;
		}
		for (Comparator comparator : this)
		{
			if (comparator != null)
			{
				int result = comparator.compare(o1, o2);
				if (result != 0)
				{
					return result;
				}
			}
		}
		return 0;
	}
}
