package com.id.shared.gui.misc.event;

import java.util.EventListener;

/**
 * Listener of a ToolBar, told the action command of each tool used.
 */
public interface ToolbarActionListener extends EventListener {
  void actionChange(ToolbarActionEvent event);
}
