/*
 * Asks for a window to be opened around a content component. It carries the frame flags, dialog
 * and modal flags, the parent dialog content, the close action and a completion object.
 * addWindowListener wraps each listener in a BWindowBinder bound to the current content.
 * addListenersToWindow later attaches those binders to whatever Window or JInternalFrame was
 * built. Listeners added after that call are not attached.
 */
package com.id.shared.gui.windowmanager.event;

import com.id.shared.debug.Debug;
import com.id.shared.gui.windowmanager.bwt.BWindowBinder;
import com.id.shared.gui.windowmanager.bwt.BWindowListener;
import com.id.shared.kernel.BCommandComplete;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameListener;

public class BAddWindowCE extends BCloseWindowCE{
	/**
	 * Close-action codes; kHideOnClose is the default.
	 */
	public static int kHideOnClose = 1;
	public static int kDoNothingOnClose = 0;
	public static int kDisposeOnClose = 2;

	private JComponent parentDialogContent = null;
	/**
	 * Stays null until the first addWindowListener call.
	 */
	private Vector windowListeners = null;
	private Object name = null;
	boolean resizable = true;
	boolean closable = true;
	boolean maximizable = true;
	boolean iconifiable = true;
	boolean isDialog = false;
	/**
	 * Defaults to modal, but only once setDialog(true) marks the window as a dialog does isDialog
	 * report true.
	 */
	boolean isModal = true;
	private int closeAction = kHideOnClose;

	public BAddWindowCE(Object source, JComponent component, Object name){
      this(source, component, name, null);
	}

	public BAddWindowCE(Object source, JComponent component, Object name, BCommandComplete completionObject){
      super(source, component);
      setCompletionObject(completionObject);
      this.name = name;
      // Sets the same kHideOnClose default again after the completion object is stored.
      setCloseAction(kHideOnClose);
	}

	public void setCloseAction(int val){
      this.closeAction = val;
	}

	public int getCloseAction(){
      return(closeAction);
	}

    public boolean getResizable()
    {
        return resizable;
    }

	public void setResizable(boolean val){
		this.resizable = val;
	}
    public boolean getClosable()
    {
        return closable;
    }

	public void setClosable(boolean val){
		this.closable = val;
	}
    public boolean getMaximizable()
    {
        return maximizable;
    }

	public void setMaximizable(boolean val){
		this.maximizable = val;
	}
    public boolean getIconifiable()
    {
        return iconifiable;
    }

	public void setIconifiable(boolean val){
		this.iconifiable = val;
	}
	public Object getName(){
      return(this.name);
	}

	public JComponent getParentDialog(){
      return(parentDialogContent);
	}

	public void setDialog(boolean state){
      isDialog=state;
	}

	public void setModal(boolean isModal){
      this.isModal = isModal;
	}

	public void setParentDialog(JComponent dialogContent){
      this.parentDialogContent = dialogContent;
	}

	public boolean isModal(){
      return(isModal);
	}

	public boolean isDialog(){
      return(isDialog);
	}

	public void addWindowListener(BWindowListener windowListener){
    if (windowListeners == null){
        windowListeners = new Vector();
    }
    // Adding the same listener twice stores two binders.
    windowListeners.addElement(new BWindowBinder(windowListener, getWindowContent()));
	}

	public void removeWindowListener(BWindowListener windowListener){
    if (windowListeners != null){
        // the stored binders match the listener they wrap
        for (int i = 0; i < windowListeners.size(); i++) {
            if (windowListeners.elementAt(i).equals(windowListener)) {
                windowListeners.removeElementAt(i);
                // Only the first matching binder is removed, so a listener added twice needs two
                // calls.
                break;
            }
        }
    }
	}


	/**
	 * Does nothing if no listeners were added.
	 */
	public void addListenersToWindow(Container component){
            Debug.doPrintln("Adding listeners to window");
            if (windowListeners != null) {
                Debug.doPrintln("There are listeners to addd...");
                for (int i = 0; i < windowListeners.size(); i++) {
                    if (component instanceof Window) {
                        Debug.doPrintln("The window is a Window: " + component);
                        ((Window)component).addWindowListener((WindowListener)(windowListeners.
                                elementAt(i)));
                    } else if (component instanceof JInternalFrame) {
                        Debug.doPrintln("The window is an internal frame");
                        ((JInternalFrame)component).addInternalFrameListener((InternalFrameListener)(windowListeners.elementAt(i)));
                    } else {
                        // Neither type: returns on the first pass, so no binder is attached.
                        Debug.doPrintln("The window is neither.");
                        return;
                    }
                }
            }
        }
}
