package com.id.shared.debug;

/**
 * Assertion class for runtime error checks. Asserts constraints of methods. The <code>doAssert</code> methods return state variable to allow
 * simplified processing depending on the assertion results.
 * 
 */
public class Assertion {
	private static final String kAssertionFailedMessage = "Assertion failed";

	/**
	 * Logs fatal error if condition is false. This method logs an error and does an dumpStack() in order to track down the problem in case the
	 * condition is false.
	 * 
	 * @return Returns state of condition.
	 */
	public static boolean doAssert(boolean condition, String comment) {
		// On false the stack is dumped and then Log.doFatalError ends the VM, so false is never
		// actually returned to the caller.
		if (!condition) {
			System.err.println(kAssertionFailedMessage + ": " + comment);
			Thread.dumpStack();
			Log.doFatalError(comment);
		}
		return condition;
	}

	/**
	 * Logs warning with a default text if condition is false.
	 * 
	 * @return Returns state of condition.
	 */
	public static boolean doWarning(boolean condition) {
		return doWarning(condition, kAssertionFailedMessage);
	}

	/**
	 * Logs warning if condition is false.
	 * 
	 * @return Returns state of condition.
	 */
	public static boolean doWarning(boolean condition, String comment) {
		// Unlike doAssert, a false condition only logs, subject to Log's verbosity check, and
		// execution continues.
		if (!condition) {
			Log.doWarning(comment);
		}
		return condition;
	}
}
