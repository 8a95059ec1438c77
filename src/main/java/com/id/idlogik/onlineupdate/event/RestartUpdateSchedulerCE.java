/*
 * Command event that requests a restart of the update scheduler, carrying whether an update mode
 * is available.
 */
package com.id.idlogik.onlineupdate.event;

import com.id.shared.kernel.BCommandEvent;

public class RestartUpdateSchedulerCE extends BCommandEvent {
  private boolean updateModusAvailable = false;
  /**
   * Keeps its initial false value, since the constructor sets only the update mode flag.
   */
  private boolean packageUpdateModusAvailable = false;
  
  public RestartUpdateSchedulerCE(Object source, boolean updateModusAvailable) {
    super(source);
    this.updateModusAvailable = updateModusAvailable;
   }

  public boolean isUpdateModusAvailable() {
    return updateModusAvailable;
  }
    
  public boolean isPackageUpdateModusAvailable() {
    return packageUpdateModusAvailable;
  }

}
