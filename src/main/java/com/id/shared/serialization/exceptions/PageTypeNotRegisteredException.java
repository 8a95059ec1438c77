/*
 * Signals a page type number with no registered class; the number goes into the message and is
 * kept for getPageType.
 */
package com.id.shared.serialization.exceptions;

public class PageTypeNotRegisteredException extends Exception {

  private static final long serialVersionUID = 1L;

  private int pageType;

  public PageTypeNotRegisteredException(int pageType) {
    super("Unregistered page type " + pageType);

    this.pageType = pageType;
  }

  public int getPageType() {
    return pageType;
  }
}
