/*
 * Inherits toolbar defaults of priority 0 and "North".
 */
package com.id.shared.gui.windowmanager.event;

public class BRemoveToolBarCE extends BAddToolBarCE {

	public BRemoveToolBarCE(Object source){
		super(source);
	}
}
