/*
 * Signals that a page type number is already taken, keeping the byte type widened to int and the
 * class named in the message.
 */
package com.id.shared.serialization.exceptions;

public class PageTypeAlreadyExistsException extends Exception {

  private static final long serialVersionUID = 1L;

  int pageType;
  Class pageClass;

  public PageTypeAlreadyExistsException(byte pageType, Class pageClass) {
    super("Page type " + pageType + " already exists: " + pageClass.getName());
    this.pageClass = pageClass;
    this.pageType = pageType;
  }

  public Class getPageClass() {
    return pageClass;
  }

  public int getPageType() {
    return pageType;
  }
}
