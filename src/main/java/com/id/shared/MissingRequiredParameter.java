package com.id.shared;

/**
 * A required parameter has no value.
 */
public class MissingRequiredParameter extends Exception
{
	public MissingRequiredParameter(String name)
	{
		super("Missing required parameter: " + name);
	}
}
