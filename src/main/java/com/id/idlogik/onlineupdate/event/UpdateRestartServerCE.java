/*
 * Command event with no payload beyond its source, signalling a server restart for an update.
 */
package com.id.idlogik.onlineupdate.event;

import com.id.shared.kernel.BCommandEvent;

public class UpdateRestartServerCE extends BCommandEvent {

  public UpdateRestartServerCE(Object source) {
    super(source);
  }

}
