/*
 * Event pairing a source with the window's content component; BWindowBinder builds one for every
 * callback it forwards.
 */
package com.id.shared.gui.windowmanager.bwt;

import java.util.EventObject;

import javax.swing.JComponent;

public class BWindowEvent extends EventObject {


	private JComponent windowContent = null; 
	public BWindowEvent(Object source, JComponent windowContent){
		super(source);
		this.windowContent = windowContent;
	}

	public JComponent getWindowContent(){
		return(windowContent);
	} 
}
