/*
 * Holds the writer that subclasses use in testResult to record each outcome. close closes that
 * writer and prints any IOException instead of throwing it.
 */
package com.id.shared.app.autotest;

import java.io.BufferedWriter;
import java.io.IOException;

public abstract class AbstractTestOutput<K extends TestInput, L extends TestResult>
	implements
		TestOutput<K, L>
{
	private BufferedWriter writer;

	public AbstractTestOutput(BufferedWriter writer)
	{
		this.writer = writer;
	}

	public BufferedWriter getWriter()
	{
		return writer;
	}

	abstract public void testResult(K input, long time, L result)
		throws ParseException;

	public void close()
	{
		try
		{
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
