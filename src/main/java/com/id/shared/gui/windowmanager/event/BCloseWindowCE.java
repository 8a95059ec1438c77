/*
 * Identifies a window by its content component and carries an optional completion object. It is
 * the base for BAddWindowCE and BSelectWindowCE.
 */
package com.id.shared.gui.windowmanager.event;

import com.id.shared.kernel.BCommandComplete;

import javax.swing.JComponent;

public class BCloseWindowCE extends BWindowCE{
	private JComponent windowContent = null;

	/**
	 * Leaves the completion object null.
	 */
	public BCloseWindowCE(Object source, JComponent component){
		this(source, component,null);
	}

	public BCloseWindowCE(Object source, JComponent windowContent, BCommandComplete completionObject){
		super(source);
		setCompletionObject(completionObject);
		this.windowContent = windowContent;
	}

	public JComponent getWindowContent(){
		return(windowContent);
	}
}
