/*
 * Empty BWindowListener callbacks, so subclasses override only what they need; WindowAdapter's own
 * WindowEvent methods stay separate no-ops.
 */
package com.id.shared.gui.windowmanager.bwt;

import java.awt.event.WindowAdapter;

public class BWindowAdapter extends WindowAdapter implements BWindowListener{
	 public void windowOpened(BWindowEvent e){};
	 public void windowClosing(BWindowEvent e){};
	 public void windowClosed(BWindowEvent e){};
	 public void windowIconified(BWindowEvent e){};
	 public void windowDeiconified(BWindowEvent e){};
	 public void windowActivated(BWindowEvent e){};
   public void windowDeactivated(BWindowEvent e){};
}
