/*
 * Command event asking BPrefs to add a preferences tab: it carries the panel, a name used as the
 * tab title, a tooltip, and a window listener that stays null unless addWindowListener is called.
 */
package com.id.shared.gui.prefs.event;

import com.id.shared.gui.windowmanager.bwt.BWindowListener;
import com.id.shared.kernel.BCommandEvent;

import javax.swing.JPanel;

public class BAddPrefsCE extends BCommandEvent {

  private JPanel panel=null;
  private Object name=null;
  private Object toolTip=null;
  private BWindowListener listener;

  public BAddPrefsCE(Object theSource, JPanel aPanel, Object aName, Object aTip) {
    super(theSource);
    panel=aPanel;
    name=aName;
    toolTip=aTip;
    listener=null;
  }

  public void addWindowListener(BWindowListener theBWL) {
    listener=theBWL;
  }

  public BWindowListener getWindowListener() {
    return(listener);
  }

  public Object getName() {
    return(name);
  }

  public JPanel getPanel() {
    return(panel);
  }

  public Object getTip() {
    return(toolTip);
  }

}
