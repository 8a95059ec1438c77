/*
 * Reads a test data file as ISO-8859-1 text. Each data line is split by the subclass's
 * tokenizeLine, and getValue converts one token according to getColumnType. The single reader is
 * shared by next, first, close and getLineCount: first rewinds by closing and reopening the file,
 * and getLineCount rewinds both before and after it counts. Call next successfully before
 * getValue, because tokens stays null until then.
 */
package com.id.shared.app.autotest;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public abstract class AbstractSingleFileTestInput
	implements
		TestInput
{
	private BufferedReader reader;

	private String[] tokens;

	private int maxProgress;

	private String filename;

	private boolean valid;

	public AbstractSingleFileTestInput(String filename)
		throws FileNotFoundException
	{
		super();
		this.filename = filename;
		this.open(filename);
	}

	private void open(String filename)
		throws FileNotFoundException
	{
		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename),
				"ISO-8859-1"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			throw e;
		}
	}

	public abstract String[] tokenizeLine(String line);

	public abstract int getColumnType(int column);

	public abstract int getColumnCount();

	abstract public int getMaxProgress();

	public abstract boolean isLineComment(String line);

	/**
	 * Blank lines and lines the subclass marks as comments are skipped by calling next again, so
	 * true means a data line was just tokenized. At end of file the tokens from the previous line
	 * stay in place.
	 */
	public boolean next()
		throws ParseException
	{
		String line = null;
		try
		{
			line = reader.readLine();
			if (line != null)
			{
				if (line.equals("") || isLineComment(line))
				{
					return next();
				}
				tokens = tokenizeLine(line);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return line != null;
	}

	public void first()
	{
		try
		{
			reader.close();
			this.open(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public Object getValue(int column)
		throws ParseException
	{
		// An index outside 0 to getColumnCount()-1 returns null instead of throwing.
		if ((column < 0) || (column >= getColumnCount()))
		{
			return null;
		}
		int type = getColumnType(column);
		String token = tokens[column];
		try
		{
			// column types: 1 int, 2 long, 3 float, 4 double, 5 string
			switch (type)
			{
				case 1:
					return new Integer(token);
				case 2:
					return new Long(token);
				case 3:
					return new Float(token);
				case 4:
					return new Double(token);
				case 5:
					return token;
			}
		}
		catch (NumberFormatException e)
		{
			throw new ParseException("PARSE ERROR: Column " + column + ", " + e.getMessage());
		}
		catch (Exception e)
		{
			throw new ParseException("PARSE ERROR: Column " + column + ", " + e.getMessage());
		}
		// Reached only for a column type other than 1 to 5.
		return null;
	}

	protected String[] getTokens()
	{
		return tokens;
	}

	public void close()
	{
		try
		{
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public BufferedReader getReader()
	{
		return reader;
	}

	/**
	 * Counts every raw line, including blank and comment lines, so a file with two data lines and
	 * one blank line gives 3. Any position reached by next is lost.
	 */
	public int getLineCount()
	{
		this.first();
		int result = 0;
		try
		{
			String line;
			while ((line = this.getReader().readLine()) != null)
				result++;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		this.first();
		return result;
	}

	public boolean isValid()
	{
		return valid;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}
}
