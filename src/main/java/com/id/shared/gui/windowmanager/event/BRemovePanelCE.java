/*
 * Same panel and side data as BSelectPanelCE; the type alone marks removal.
 */
package com.id.shared.gui.windowmanager.event;

import javax.swing.JComponent;

public class BRemovePanelCE extends BSelectPanelCE {

  public BRemovePanelCE (Object source, JComponent panel, int location) {
    super(source, panel, location);
  }
  
}
