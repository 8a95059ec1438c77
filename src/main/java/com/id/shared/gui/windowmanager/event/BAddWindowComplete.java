/*
 * Abstract completion object holding the window's Container; it is null until setWindowComponent
 * is called.
 */
package com.id.shared.gui.windowmanager.event;

import com.id.shared.kernel.BCommandComplete;

import java.awt.Container;

public abstract class BAddWindowComplete implements BCommandComplete {
	private Container windowComponent = null;

	public BAddWindowComplete(){
        super();
	}

    public Container getWindowComponent()
    {
        return windowComponent;
    }

    public void setWindowComponent(Container windowComponent)
    {
        this.windowComponent = windowComponent;
    }
}
