/*
 * Reads and writes one parameter value as an untyped Object.
 */
package com.id.shared.app.parameter;

public interface ValueWrapper {

	Object getValue();

	void setValue(Object value);

}
