/*
 * Command event asking BPrefs to remove the tab holding the target panel and, if set, a window
 * listener, which stays null unless addWindowListener is called.
 */
package com.id.shared.gui.prefs.event;

import com.id.shared.gui.windowmanager.bwt.BWindowListener;
import com.id.shared.kernel.BCommandEvent;

import javax.swing.JPanel;

public class BRemovePrefsCE extends BCommandEvent {

  JPanel target=null;
  BWindowListener wListener=null;

  public BRemovePrefsCE(Object theSource, JPanel thePanel) {
    super(theSource);
    target=thePanel;
  }

  public void addWindowListener(BWindowListener theBWL) {
    wListener=theBWL;
  }

  public BWindowListener getWindowListener() {
    return(wListener);
  }

  public JPanel getTarget() {
    return(target);
  }

}
