package com.id.shared;

/**
 * A BStringList whose add never refuses a string: it keeps every duplicate.
 */
public class StringList extends BStringList
{
	public StringList()
	{
	}

	public StringList(String s)
	{
		super(s);
	}

	@Override
	public void add(String s)
	{
		internal().add(s);
	}
}
