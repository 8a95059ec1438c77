/*
 * Command event announcing a change in update mode availability, carrying two flags fixed at
 * construction: whether the update mode and whether the package update mode are available.
 */
package com.id.idlogik.onlineupdate.event;

import com.id.shared.kernel.BCommandEvent;

public class UpdateModusChangeCE extends BCommandEvent {
  private boolean updateModusAvailable = false;
  private boolean packageUpdateModusAvailable = false;
  
  public UpdateModusChangeCE(Object source, boolean updateModusAvailable, boolean packageUpdateModusAvailable) {
    super(source);
    this.updateModusAvailable = updateModusAvailable;
    this.packageUpdateModusAvailable = packageUpdateModusAvailable;
  }
  
  public boolean isUpdateModusAvailable() {
    return updateModusAvailable;
  }
  
  public boolean isPackageUpdateModusAvailable() {
    return packageUpdateModusAvailable;
  }
}
