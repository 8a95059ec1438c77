package com.id.shared;

/**
 * Thrown by BStringList.add for a string the list already holds, when its duplicate policy
 * refuses it.
 */
public class DuplicateStringException extends Exception
{
	public DuplicateStringException(String s)
	{
		super("Duplicate string: " + s);
	}
}
