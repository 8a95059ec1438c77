/*
 * Contract for a parameter set: its Swing panel, values by string key, and an enabled state.
 */
package com.id.shared.app.parameter;

import javax.swing.JPanel;

public interface Parameter {
	
	public JPanel getPanel();
	
	public Object getValue(String parameterId);
	
	public void setValue(String parameterId, Object value);

	public void setEnabled(boolean enabled);

	public boolean isEnabled();
}
