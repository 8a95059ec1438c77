/*
 * Wraps another BCommandEvent to be forwarded from a BPluginGUI source. The constructor accepts
 * only BPluginGUI, so the cast in getSourceBPluginGUI holds.
 */
package com.id.shared.gui.windowmanager.event;

import com.id.shared.gui.BPluginGUI;
import com.id.shared.kernel.BCommandEvent;

public class BCEForwardCE extends BCommandEvent {

  BCommandEvent forwardCE = null;
  /**
   * @param source the BPluginGUI that generated the event
   */
  public BCEForwardCE(BPluginGUI source, BCommandEvent forwardCE) {
      super(source);
      this.forwardCE = forwardCE;
  }
  
  public BPluginGUI getSourceBPluginGUI(){
      return((BPluginGUI)getSource());
  }
  
  public BCommandEvent getForwardedCE(){
      return forwardCE;
  }

}
