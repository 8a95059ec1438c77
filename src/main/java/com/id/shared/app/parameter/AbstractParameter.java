/*
 * Base for parameter sets whose Swing panel and key-to-value bindings come from one
 * ParameterBuilder created with the object. Subclasses reach that builder through getBuilder, and
 * callers then read or write values by key. An unknown key makes getValue and setValue throw
 * IllegalArgumentException.
 */
package com.id.shared.app.parameter;

import java.util.Collection;
import java.util.Map;

import javax.swing.JPanel;

public abstract class AbstractParameter implements Parameter {
	
	private JPanel panel;
	private ParameterBuilder builder = new ParameterBuilder();
	private boolean enabled;
	private Map<String, ValueWrapper> valueWrappers;
	
	private static final String EXCEPTION_PARAMETERID = "Invalid parameterId."; //$NON-NLS-1$
	
	public AbstractParameter() {
		panel = builder.getPanel();
		// Holds the builder's own map, not a copy, so entries that subclasses add later are
		// visible here.
		valueWrappers = builder.getMappings();
	}
	
	protected final ParameterBuilder getBuilder() {
		return builder;
	}
	
	public final JPanel getPanel() {
		return panel;	
	}
	
	public boolean parameterExists(String parameterId) {
		ValueWrapper wrapper = valueWrappers.get(parameterId);
		return wrapper != null;
	}
	
	public final Object getValue(String parameterId) {
		ValueWrapper valueWrapper = valueWrappers.get(parameterId);
		if (valueWrapper != null) {
			return valueWrapper.getValue();
		} else {
			throw new IllegalArgumentException(EXCEPTION_PARAMETERID +": "+parameterId); //$NON-NLS-1$
		}
	}

	public final void setValue(String parameterId, Object value) {
		ValueWrapper valueWrapper = valueWrappers.get(parameterId);
		if (valueWrapper != null) {
			valueWrapper.setValue(value);
		} else {
			throw new IllegalArgumentException(EXCEPTION_PARAMETERID+":"+parameterId);//$NON-NLS-1$
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		// The flag is stored here, but the builder switches the widgets, and it leaves labels
		// untouched.
		this.enabled = enabled;
		getBuilder().setAllEnabled(enabled);
	}
	
	/**
	 * Copies values only for keys present in both parameter sets; keys missing here are skipped
	 * silently, and the source keeps its values.
	 */
	public void setValuesFrom(AbstractParameter parameter) {
		//Iterator through all valuewrappers
		for (Map.Entry<String,ValueWrapper> newEntry:parameter.builder.getMappings().entrySet()) {
			ValueWrapper oldWrapper = builder.getMappings().get(newEntry.getKey());
			if (oldWrapper != null) {
				oldWrapper.setValue(newEntry.getValue().getValue());
			}
		}
	}

	public Collection<String> getParameterKeys() {
		return builder.getMappings().keySet();
	}	

}
