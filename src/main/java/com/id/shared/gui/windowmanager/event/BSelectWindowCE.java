/*
 * Same content-component data as BCloseWindowCE; the type alone marks selection.
 */
package com.id.shared.gui.windowmanager.event;

import javax.swing.JComponent;

public class BSelectWindowCE extends BCloseWindowCE{	
	public BSelectWindowCE(Object source, JComponent component){
		super(source, component);
	}
}
