/*
 * Command event that carries update information back to its sender: mail info lines, update info
 * lines, a numeric status and whether an update mode is available, all filled in through setters
 * after construction.
 */
package com.id.idlogik.onlineupdate.event;

import com.id.shared.kernel.BCommandEvent;

import java.util.ArrayList;
import java.util.List;

public class GetUpdateInfoCE extends BCommandEvent {
  private List<String> mailInfo = new ArrayList<String>();
  private List<String> updateInfo = new ArrayList<String>();  
  /**
   * Stays -1 until setUpdateStatus is called.
   */
  private int updateStatus = -1;
  private boolean udateModusAvailable = false;
  
  public GetUpdateInfoCE(Object source) {
    super(source);
  }
  
  public List<String> getUpdateMailInfo() {
    return mailInfo;
  }
  
  /**
   * Copies the entries into the existing list rather than keeping the caller's list, so later
   * changes to the argument do not show up here; the getter hands out this same internal list.
   */
  public void setUpdateMailInfo(List<String> mailInfo) {
    this.mailInfo.clear();
    this.mailInfo.addAll(mailInfo);
  }
    
  public List<String> getUpdateInfo() {
    return updateInfo;
  }
    
  public void setUpdateInfo(List<String> updateInfo) {
    this.updateInfo.clear();
    this.updateInfo.addAll(updateInfo);
  }
    
  public int getUpdateStatus() {
    return updateStatus;
  }
  
  public void setUpdateStatus(int updateStatus) {
    this.updateStatus = updateStatus;
  }
  
  public boolean isUpdateModusAvailable() {
    return udateModusAvailable;
  }
  
  public void setUpdateModusAvailable(boolean modusAvailable) {
    this.udateModusAvailable = modusAvailable;
  }
}
