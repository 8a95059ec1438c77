/*
 * Command event that asks for the update module with a given ID; the ID is fixed at construction,
 * and the module stored through setUpdater stays null until something sets it.
 */
package com.id.idlogik.onlineupdate.event;

import com.id.idlogik.onlineupdate.AbstractUpdateModule;
import com.id.shared.kernel.BCommandEvent;

public class GetUpdateModuleCE extends BCommandEvent {
  private AbstractUpdateModule updater = null;
  private int updateModuleID = -1;
  
  public GetUpdateModuleCE(Object source, int updateModuleID) {
    super(source);
    this.updateModuleID = updateModuleID;
  }

  public int getUpdateModuleID() {
    return updateModuleID;
  }
  
  public AbstractUpdateModule getUpdater() {
    return updater;
  }
  
  public void setUpdater(AbstractUpdateModule updater) {
    this.updater = updater;
  }

}
