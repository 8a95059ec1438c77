/*
 * Command event with no payload beyond its source, signalling a start of the update mode.
 */
package com.id.idlogik.onlineupdate.event;

import com.id.shared.kernel.BCommandEvent;

public class UpdateModusStartCE extends BCommandEvent {

  public UpdateModusStartCE(Object source) {
    super(source);
  }
}
