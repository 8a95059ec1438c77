package com.id.shared.gui.editmanager;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;

/**
 * UndoManager that reports each new edit to its BEditManager, so the shared menu and toolbar stay
 * current.
 */
public class BUndoManager extends UndoManager {
    BEditManager   editManager;
    public BUndoManager(BEditManager manager) {
        super();
        editManager = manager;
    }

    public void undoableEditHappened(UndoableEditEvent e) {
        // Super runs first, so canUndo and the presentation names already include the new edit
        // when editOccured refreshes the items.
        super.undoableEditHappened(e);
        editManager.editOccured(this);
    }

    //grant edit rights to the editManager
    public void setUndoManager() {editManager.setUndoManager(this);}

    //relinquish edit rights if and only if this is the undo manager
    public void relinquishUndoManager() {editManager.relinquishUndoManager(this);}

    //unregister this undo manager
    public void unregisterUndoManager(Object obj) {editManager.unregisterUndoManager(obj);}
}
