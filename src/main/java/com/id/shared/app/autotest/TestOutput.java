/*
 * Receives each test's input, elapsed milliseconds and result, and is then closed.
 */
package com.id.shared.app.autotest;

public interface TestOutput<K extends TestInput, L extends TestResult>
{
	public void testResult(K input, long time, L result)
		throws ParseException;

	public void close();
}
