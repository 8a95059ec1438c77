package com.id.shared.gui.help;

/**
 * One help page: the name shown in the contents tree, the index and the find list, and the
 * classpath path of its HTML file. The find tab keeps the page's length here once it has read it.
 * Items sort by name, ignoring case, for the index.
 */
public class BHelpItem implements Comparable {

  private final String itemName;
  private final String abs;
  private int size = 0;

  public BHelpItem(String name, String resourcePath) {
    itemName = name;
    abs = resourcePath;
  }

  public String getItemName() {
    return itemName;
  }

  /**
   * The absolute resource path of the page, e.g. "/com/id/shared/gui/prefs/help/prefs.html".
   */
  public String getAbs() {
    return abs;
  }

  /**
   * 0 until the find tab has read the page.
   */
  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public int compareTo(Object o) {
    return itemName.compareToIgnoreCase(((BHelpItem) o).getItemName());
  }

  public String toString() {
    return itemName;
  }
}
