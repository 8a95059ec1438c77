package com.id.shared.gui.windowmanager.event;

import com.id.shared.kernel.BCommandEvent;

/**
 * Sets the title of the main window; the window manager keeps it across dialect changes.
 */
public class BMainWindowPropsCE extends BCommandEvent {
  private String title;

  public BMainWindowPropsCE(Object source, String title) {
    super(source);
    this.title = title;
  }

  public String getTitle() {
    return(title);
  }
}
