/*
 * A Parameter that declares no required parameters.
 */
package com.id.shared;


public class DefaultParameter extends Parameter {
    public DefaultParameter() {
        super();
    }

	public String[] getRequiredParameter() {
		String[] s = {};
		return s;
	}
}
