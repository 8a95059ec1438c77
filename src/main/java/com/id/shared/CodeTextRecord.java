package com.id.shared;

/**
 * An id with a code, a text and a type number.
 */
public class CodeTextRecord
{
	public long id;
	public String code;
	public String text;
	public int type;

	public CodeTextRecord(long id, String code, String text, int type)
	{
		this.id = id;
		this.code = code;
		this.text = text;
		this.type = type;
	}
}
