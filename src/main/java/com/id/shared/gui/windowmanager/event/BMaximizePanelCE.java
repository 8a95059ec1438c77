package com.id.shared.gui.windowmanager.event;

/**
 * Asks the window manager to maximize the side panel at the given location (the BAddPanelCE
 * location constants).
 */
public class BMaximizePanelCE extends BWindowCE {
  private int location;

  public BMaximizePanelCE(Object source, int location) {
    super(source);
    this.location = location;
  }

  public int getLocation() {
    return(location);
  }
}
