/*
 * Cycles focus among a desktop pane's internal frames for keyboard tabbing. The cycle methods step
 * through getAllFrames() and activate and select the chosen frame. Switching direction or calling
 * setControl(false) resets the press count.
 */
package com.id.shared.gui.windowmanager.bwt;

import java.beans.PropertyVetoException;

import javax.swing.DesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class BTabListener {
  static final int kForwards = 1;
  static final int kBackwards = -1;
  static final int kNeutral = 0;
  DesktopManager desktopManager = null;
  JDesktopPane desktop = null;
  /**
   * Direction of the previous cycle call, used to spot a switch; tabCount counts presses since the
   * last reset.
   */
  int lastDirection = kNeutral;
  int tabCount = 0;
  
  public BTabListener(JDesktopPane desktop) {
    this.desktop = desktop;
    desktopManager = desktop.getDesktopManager();
  }

  public void setControl(boolean control) {
    if (control == false) {
      tabCount = 0;
      lastDirection = kNeutral;
    }
  }

  public void cycleForward() {
    JInternalFrame windows[] = desktop.getAllFrames();
    int loc = windows.length;

    if (lastDirection != kForwards) {
      lastDirection = kForwards;
      tabCount = 0;
    }

    if (loc > 0) {
      // The first press picks index 1 and later presses the last index; with 3 frames that is 1,
      // then 2.
      if (tabCount++ == 0) loc = 1;
      else if (loc > 1) loc--;

      if (windows.length == 1) loc = 0;

      while ( (windows[loc].isIcon()) && (--loc > 0)) ;

      desktopManager.activateFrame(windows[loc]);

      try {
        windows[loc].setSelected(true);
      }
      catch (PropertyVetoException x) {
      }
    }
  } 
 
  public void cycleBackward() {
    JInternalFrame windows[] = desktop.getAllFrames();
    int loc = windows.length;

    if (lastDirection != kBackwards) {
      lastDirection = kBackwards;
      tabCount = 0;
    }

    if (loc > 1) {
      tabCount++;
      // The bounds test short-circuits before indexing: with 3 frames tabCount goes 1, 2, then 3,
      // which falls back to 2.
      if ( (tabCount >= loc) || (windows[tabCount].isIcon())) tabCount--;

      desktopManager.activateFrame(windows[tabCount]);
      try {
        windows[tabCount].setSelected(true);
      }
      catch (PropertyVetoException x) {
      }
    }
  } 
  
}
