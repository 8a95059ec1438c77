/*
 * Callbacks a panel fires when minimized, maximized, restored, selected or deselected.
 */
package com.id.shared.gui.misc;

public interface PanelListener {
	public void minimized();

	public void maximized();

	public void restored();

	public void deselected();

	public void selected();

}
