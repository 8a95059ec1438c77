/*
 * Sent when the preferences dialog closes; isOk is true for OK and false for Cancel.
 */
package com.id.shared.gui.prefs.event;

import com.id.shared.kernel.BCommandEvent;

public class BUpdatePrefsCE extends BCommandEvent {

  boolean okPressed=true;

  public BUpdatePrefsCE(Object theSource, boolean value) {
    super(theSource);
    okPressed=value;
  }

  public boolean isOk() {
    return(okPressed);
  }

}
