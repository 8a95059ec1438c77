/*
 * Callback that receives whether some input currently counts as valid.
 */
package com.id.shared.app.parameter;

public interface ValidationListener {

	void validationStatus(boolean valid);
}
