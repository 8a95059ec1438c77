package com.id.shared.gui.windowmanager.event;

/**
 * Asks the window manager to restore the side panel at the given location (the BAddPanelCE
 * location constants).
 */
public class BRestorePanelCE extends BWindowCE {
  private int location;

  public BRestorePanelCE(Object source, int location) {
    super(source);
    this.location = location;
  }

  public int getLocation() {
    return(location);
  }
}
