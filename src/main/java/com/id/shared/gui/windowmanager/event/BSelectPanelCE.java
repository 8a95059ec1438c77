/*
 * Names a target panel and its side using BAddPanelCE's side codes.
 */
package com.id.shared.gui.windowmanager.event;

import javax.swing.JComponent;

public class BSelectPanelCE extends BWindowCE {
  private JComponent targetPanel = null;
  /**
   * The constructor always overwrites this kLeft default.
   */
  private int location = BAddPanelCE.kLeft;

  public BSelectPanelCE(Object source, JComponent panel, int location){
     super(source);
     this.targetPanel = panel;
     this.location = location;
  }

    public JComponent getTargetPanel(){
        return(targetPanel);
    }

  public int getLocation(){
      return(location);
  }
}
