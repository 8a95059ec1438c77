package com.id.shared.app.persist;

/**
 * Implemented by persistent types whose watched fields and setters the aspects report.
 */
public interface WatchedModifiable {

  /**
   *  Gets the modified attribute of the WatchedModifiable object
   *
   * @return    The modified value
   */
  public boolean isWatchedModified();


  /**
   *  Sets the modified attribute of the WatchedModifiable object
   *
   * @param modified  The new modified value
   */
  public void setWatchedModified(boolean modified);

}
