package com.id.shared.gui.windowmanager.event;

import javax.swing.JComponent;

/**
 * Removes a component from the status bar of the main application.
 */
public class BRemoveStatusCE extends BAddStatusCE{
	/**
	 * Defaults to priority -1, where BAddStatusCE defaults to 0.
	 */
	public BRemoveStatusCE(Object source, JComponent component){
		this(source, component, -1);
	}

	public BRemoveStatusCE(Object source, JComponent component, int priority){
		super(source, component, priority);
	}
}
