package com.id.shared.gui.editmanager.event;

import com.id.shared.gui.editmanager.BUndoManager;
import com.id.shared.kernel.BCommandEvent;

import javax.swing.undo.UndoableEditSupport;

/**
 * The <code>BRegisterUndoCE</code> is used to set the undo event listener.
 * The BUndoManager is generelly put into use to support undo-cababilities for user actions like
 * deleting a line in a table, inserting a row and so on.
 */
public class BRegisterUndoCE extends BCommandEvent {

	/**
	 * Both fields stay null until their setter is called. The event only carries them between
	 * plugins and never checks or uses them itself.
	 */
	UndoableEditSupport undoSupport;
	BUndoManager undoManager;

	public BRegisterUndoCE(Object source) {
		super(source);
	}

	/**
	 * returns the handled undo support.
	 * @return the handled undo support
	 */
	public UndoableEditSupport getUndoSupport() {
		return undoSupport;
	}

	/**
	 * Sets the list of undoables actions
	 */
	public void setUndoSupport(UndoableEditSupport support) {
		this.undoSupport = support;
	}

	/**
	 * returns the undo listener, which will be informed when a undo-event takes place
	 * @return The registerd listener
	 */
	public BUndoManager getUndoListener() {
		return undoManager;
	}

	/**
	 * Sets the undo listener, which will be informed when a undo-event takes place
	 * @param manager the undo listener
	 */
	public void setUndoListener(BUndoManager manager) {
		this.undoManager = manager;
	}
}
