/*
 * Cursor over test cases: rewind with first, advance with next, then close.
 */
package com.id.shared.app.autotest;

public interface TestInput
{
	public int getMaxProgress();

	public boolean next()
		throws ParseException;

	public void first();

	public void close();
}
