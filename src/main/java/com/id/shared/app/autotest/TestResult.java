/*
 * Outcome of one test case. success starts true, so a result counts as succeeded unless something
 * sets it false; parseError and validInput start false.
 */
package com.id.shared.app.autotest;

public class TestResult
{
	private boolean success = true;

	private boolean parseError = false;

	private boolean validInput;

	public boolean isSuccess()
	{
		return success;
	}

	public boolean isParseError()
	{
		return parseError;
	}

	public void setParseError(boolean parseError)
	{
		this.parseError = parseError;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public boolean isValidInput()
	{
		return validInput;
	}

	public void setValidInput(boolean validInput)
	{
		this.validInput = validInput;
	}
}
