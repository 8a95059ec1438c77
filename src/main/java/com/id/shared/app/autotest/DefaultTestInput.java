/*
 * Reads a tab-separated file in which every column is returned as a String and no line counts as a
 * comment. The progress maximum is the file's raw line count.
 */
package com.id.shared.app.autotest;

import java.io.FileNotFoundException;

public class DefaultTestInput
	extends
		AbstractSingleFileTestInput
{
	public DefaultTestInput(String filename)
		throws FileNotFoundException
	{
		super(filename);
	}

	private int compareCol = 0;

	public String[] tokenizeLine(String line)
	{
		return line.split("\t");
	}

	public int getColumnType(int column)
	{
		// every column is read as a string
		return 5;
	}

	public int getColumnCount()
	{
		// Taken from the current line, so different lines may have different column counts.
		return getTokens().length;
	}

	public int getMaxProgress()
	{
		return getLineCount();
	}

	public boolean isLineComment(String line)
	{
		return false;
	}
}
