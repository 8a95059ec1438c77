/*
 * Checked exception raised when a test input value cannot be converted.
 */
package com.id.shared.app.autotest;

public class ParseException
	extends
		Exception
{
	public ParseException(String message)
	{
		super(message);
	}
}
