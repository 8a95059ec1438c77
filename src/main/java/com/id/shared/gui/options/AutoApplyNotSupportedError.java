/*
 * Unchecked Error whose message names the runtime class of the option supporter that cannot apply
 * options automatically, or says unknown modul when given null.
 */
package com.id.shared.gui.options;

public class AutoApplyNotSupportedError extends Error {

	private static final String MESSAGE_BODY = "Automatic apply of options not supported by ";

	public AutoApplyNotSupportedError(OptionSupport o) {
		this(o == null ? MESSAGE_BODY + "unknown modul" : MESSAGE_BODY + "modul " + o.getClass().toString());
	}

	/**
	 * @param s
	 */
	public AutoApplyNotSupportedError(String s) {

		super(s);

	}

}
