/*
 * Command event whose running flag starts false and is set through setUpdateModusRunning, so a
 * receiver can report back to the sender whether the update mode is running.
 */
package com.id.idlogik.onlineupdate.event;

import com.id.shared.kernel.BCommandEvent;

public class UpdateModusRunningCE extends BCommandEvent {
  private boolean updateModusRunning = false;
  
  public UpdateModusRunningCE(Object source) {
    super(source);
  }

  public void setUpdateModusRunning(boolean updateModusRunning) {
    this.updateModusRunning = updateModusRunning;
  }
  
  public boolean isUpdateModusRunning() {
    return updateModusRunning;
  }
}
