package com.id.shared;

import com.id.shared.debug.Debug;

import java.io.Serializable;
import java.util.Vector;


public class StringList implements Serializable
{
	private Vector	vector			= null;
	private String	delimiters		= " \t";

	public StringList()
	{
		vector = new Vector();

	}

	/**
	 * Splits on spaces and tabs. Double quotes group text, delimiters included, and are dropped,
	 * so a "b c"d gives [a, b cd]. A lone "" adds nothing, and an unclosed quote runs to the end.
	 */
	public StringList(String s)
	{
		this();

		char fo;
		String wo = null;
		int state = 0;

		if (s == null)
         s = "";
         
		for (int i = 0; i < s.length(); i++)
		{
			fo = s.charAt(i);
			if (state == 0)
			{
				if (delimiters.indexOf(fo) != -1)
				{
					if (wo != null)
						add(wo);
					wo = null;
				}
				else
				{
					if (fo == '\"')
						state = 1;
					else
					{
						if (wo == null)
							wo = new String();
						wo += fo;
					}
				}
			}
			else if (state == 1)
			{
				if (fo == '\"')
					state = 0;
				else
				{
					if (wo == null)
						wo = new String();
					wo += fo;
				}
			}
			else
			{
				Debug.doPrintln("Unknown state");
			}
		}
		if (wo != null)
			add(wo);

	}

	public String get(int index)
	{
		return ((String) vector.get(index));
	}

	public void set(int index, String s)
	{
		vector.set(index, s);
	}

	public int getCount()
	{
		return (vector.size());
	}

	public void add(String s)
	{
		vector.add(s);
	}

	public void remove(int index)
	{
		vector.remove(index);
	}

	public void remove(String s)
	{
		vector.remove(s);
	}

	/**
	 * Copies entries from index from (inclusive) to to (exclusive).
	 */
	public StringList getSubstringList(int from, int to)
	{
		StringList tmpStringList = new StringList();
		for (int i = from; i < to; i++)
			tmpStringList.add(get(i));

		return tmpStringList;
	}

	/**
	 * Appends one entry per '\n'-separated line without clearing first. A trailing newline adds an
	 * empty last entry.
	 */
	public void assign(String s)
	{
		String wo = new String();
		char fo;

		for (int i = 0; i < s.length(); i++)
		{
			fo = s.charAt(i);
			if (fo == '\n')
			{
				add(wo);
				wo = new String();
			}
			else
				wo += fo;
		}
		add(wo);

	}

	public void clear()
	{
		vector.clear();
	}

	public void insert(int index, String s)
	{
		vector.insertElementAt(s, index);
	}

	@Override
	public String toString()
	{
		return vector.toString();
	}
}
