package com.id.shared;

import com.id.shared.debug.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;


/**
 * A list of strings. setDuplicates chooses what add does with a string the list already holds:
 * 0 (the default) adds it again, 1 ignores it, any other value refuses it with a
 * DuplicateStringException.
 */
public class BStringList implements Serializable, Cloneable
{
	private Vector<String>	vector			= null;
	private String	delimiters		= " \t";
	private int		duplicates		= 0;

	public BStringList()
	{
		vector = new Vector<String>();

	}

	/**
	 * Splits on spaces and tabs. Double quotes group text, delimiters included, and are dropped,
	 * so a "b c"d gives [a, b cd]. A lone "" adds nothing, and an unclosed quote runs to the end.
	 */
	public BStringList(String s)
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
						addSecure(wo);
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
			addSecure(wo);

	}

	public String get(int index)
	{
		return vector.get(index);
	}

	public void set(int index, String s)
	{
		vector.set(index, s);
	}

	public int getCount()
	{
		return (vector.size());
	}

	public void setDuplicates(int duplicates)
	{
		this.duplicates = duplicates;
	}

	public void add(String s) throws DuplicateStringException
	{
		if (duplicates != 0 && vector.contains(s))
		{
			if (duplicates == 1)
				return;
			throw new DuplicateStringException(s);
		}
		vector.add(s);
	}

	/**
	 * Adds like add, but a refused duplicate is dropped instead of thrown.
	 */
	public void addSecure(String s)
	{
		try
		{
			add(s);
		}
		catch (DuplicateStringException e)
		{
		}
	}

	public void addAll(BStringList list) throws DuplicateStringException
	{
		for (int i = 0; i < list.getCount(); i++)
			add(list.get(i));
	}

	public void addAllSecure(BStringList list)
	{
		for (int i = 0; i < list.getCount(); i++)
			addSecure(list.get(i));
	}

	/**
	 * One entry per stack frame, each indented by indent spaces.
	 */
	public void add(StackTraceElement[] trace, int indent)
	{
		for (int i = 0; i < trace.length; i++)
			addSecure(" ".repeat(indent) + trace[i]);
	}

	public int indexOf(String s)
	{
		return vector.indexOf(s);
	}

	public String[] toArray()
	{
		return vector.toArray(new String[vector.size()]);
	}

	/**
	 * The backing vector itself, not a copy.
	 */
	public Vector<String> internal()
	{
		return vector;
	}

	/**
	 * Adds every line of the file, blank and comment lines included.
	 */
	public void loadFromFile(String fileName) throws IOException, DuplicateStringException
	{
		try (BufferedReader in = new BufferedReader(new FileReader(fileName)))
		{
			String line;
			while ((line = in.readLine()) != null)
				add(line);
		}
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
	public BStringList getSubstringList(int from, int to)
	{
		BStringList tmpStringList = new BStringList();
		for (int i = from; i < to; i++)
			tmpStringList.addSecure(get(i));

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
				addSecure(wo);
				wo = new String();
			}
			else
				wo += fo;
		}
		addSecure(wo);

	}

	public void clear()
	{
		vector.clear();
	}

	public void insert(int index, String s)
	{
		vector.insertElementAt(s, index);
	}

	/**
	 * Appends every entry on a line of its own, indented by indent spaces.
	 */
	public void print(StringBuilder sb, int indent)
	{
		for (int i = 0; i < getCount(); i++)
			sb.append(" ".repeat(indent)).append(get(i)).append('\n');
	}

	public void print(PrintWriter out, int indent)
	{
		StringBuilder sb = new StringBuilder();
		print(sb, indent);
		out.print(sb);
		out.flush();
	}

	public void print(PrintWriter out)
	{
		print(out, 0);
	}

	public void print()
	{
		System.out.println(toPrettyString());
	}

	/**
	 * The entries as by print, without the last line break.
	 */
	public String toPrettyString(int indent)
	{
		StringBuilder sb = new StringBuilder();
		print(sb, indent);
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	public String toPrettyString()
	{
		return toPrettyString(0);
	}

	/**
	 * A copy with its own list of the same strings and the same duplicate policy.
	 */
	@Override
	public BStringList clone()
	{
		try
		{
			BStringList copy = (BStringList) super.clone();
			copy.vector = new Vector<String>(vector);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}

	@Override
	public String toString()
	{
		return vector.toString();
	}
}
