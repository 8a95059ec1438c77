/*
 * Event object that reports an update step to UpdateListener instances, carrying a version string,
 * a text, one of the status codes below and a module ID; the installed versions and updates text
 * is set separately after construction.
 */
package com.id.idlogik.onlineupdate.event;

import java.util.EventObject;

public class UpdateEvent extends EventObject {
  /**
   * Codes passed as the status argument; UPDATE_NO (-1) matches the default of the status field.
   */
  public static final int UPDATE_NO = -1;
  public static final int UPDATE_START = 0;
  public static final int UPDATE_DO = 1;
  public static final int UPDATE_END = 2;
  public static final int UPDATE_SUSPEND = 3;
  public static final int UPDATE_RESUME = 4;
  public static final int UPDATE_ERROR = 5;
  public static final int UPDATE_DOWNLOAD_COMPLETE = 6;
  public static final int UPDATE_DOWNLOAD_STARTED = 7;
  public static final int UPDATE_GET_VERSION = 8;
  public static final int UPDATE_GET_VERSION_AND_INSTALLED_UPDATES = 9;
  public static final int UPDATE_INITUPDATE_END = 10;
  
  private String version = "";
  private String text = "";
  /**
   * Not a constructor argument, so it stays empty until setVersionsAndUpdatesInstalled is called.
   */
  private String versionsAndUpdatesInstalled = "";
  private int status = -1;
  private int moduleID = -1;
  
  /**
   * Arguments are stored as given, so null values replace the field defaults.
   */
  public UpdateEvent(Object source, String version, String text, int status, int moduleID) {
    super(source);
    
    this.version = version;
    this.text = text;
    this.status = status;
    this.moduleID = moduleID;
  }

  public String getVersion() {
    return version;
  }
  
  public void setVersion(String version) {
    this.version = version;
  }

  public String getText() {
    return text;
  }
  
  public int getStatus() {
    return status;
  }

  public int getModuleID() {
    return moduleID;
  }

  public String getVersionsAndUpdatesInstalled() {
    return versionsAndUpdatesInstalled;
  }

  public void setVersionsAndUpdatesInstalled(String versionsAndUpdatesInstalled) {
    this.versionsAndUpdatesInstalled = versionsAndUpdatesInstalled;
  }
}
