/*
 * AWT-style window callbacks taking BWindowEvent; BWindowBinder drives them from both Window and
 * JInternalFrame listeners.
 */
package com.id.shared.gui.windowmanager.bwt;

/**
 * Defines a listener for WindowEvents.
 */
public interface BWindowListener{
 		void windowOpened(BWindowEvent e);
 		void windowClosing(BWindowEvent e);
 		void windowClosed(BWindowEvent e);
 		void windowIconified(BWindowEvent e);
 		void windowDeiconified(BWindowEvent e);
 		void windowActivated(BWindowEvent e);
    void windowDeactivated(BWindowEvent e);
}
