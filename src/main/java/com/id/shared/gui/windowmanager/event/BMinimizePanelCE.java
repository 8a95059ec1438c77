package com.id.shared.gui.windowmanager.event;

/**
 * Asks the window manager to minimize the side panel at the given location (the BAddPanelCE
 * location constants).
 */
public class BMinimizePanelCE extends BWindowCE {
  private int location;

  public BMinimizePanelCE(Object source, int location) {
    super(source);
    this.location = location;
  }

  public int getLocation() {
    return(location);
  }
}
