package com.id.shared.app.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base class for objects whose listeners are told of property changes.
 */
public class PropertySupport {

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Nothing fires when oldValue equals newValue.
	 */
	protected void firePropertyChange(String propertyName, int oldValue, int newValue) {
		changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}
