/*
 * Event carrying the name of a command to unregister; the name is set once in the constructor and
 * read back through getCommand.
 */
package com.id.shared.gui.commandline.event;

import com.id.shared.gui.commandline.BOnCommand;
import com.id.shared.kernel.BCommandEvent;

/**
 * Class for unregistering a command.
 */
public class BUnRegisterCmdCE extends BCommandEvent {

  String command = null;
  BOnCommand onCommand = null;

  public BUnRegisterCmdCE(Object source, String command) {
    super(source);
    this.command = command;
  }

  public String getCommand() {
    return command;
  }

}
