package com.id.shared.gui.misc.event;

import java.util.EventObject;

/**
 * Sent by a ToolBar when one of its tools is used; carries the tool's action command.
 */
public class ToolbarActionEvent extends EventObject {
  private String name;

  public ToolbarActionEvent(Object source, String name) {
    super(source);
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
