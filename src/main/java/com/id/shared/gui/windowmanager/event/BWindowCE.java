/*
 * Subclass of BCommandEvent that only hands its command object to super.
 */
package com.id.shared.gui.windowmanager.event;

import com.id.shared.kernel.BCommandEvent;

public class BWindowCE extends BCommandEvent {
  public BWindowCE(Object commandString) { super(commandString); }
}
