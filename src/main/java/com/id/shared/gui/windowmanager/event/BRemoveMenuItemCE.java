/*
 * Holds a menu name, an ordered list of menu components and a table from component to name.
 * BAddMenuItemCE extends it for adds.
 */
package com.id.shared.gui.windowmanager.event;

import com.id.shared.gui.dialect.BString;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

public class BRemoveMenuItemCE extends BWindowCE{
  Hashtable menuItems = new Hashtable();
  Vector menuItemList = new Vector();
  private Object menuName=null;

  public BRemoveMenuItemCE(Object source, Object menuName){
    this(source, (JMenuItem)null, (Object)null, menuName);
  }

  /**
   * A null item adds nothing.
   */
  public BRemoveMenuItemCE (Object source, JMenuItem item, Object itemName, Object menuName) {
    super (source);
    if (item != null)
      addMenuItem(item, itemName);
    this.menuName = menuName;
  }
  
  public Vector getMenuItems(){
    return(menuItemList);
  }
  
  public BString getNameFor(JMenuItem item){
    // Casts the stored name, so a non-BString name throws ClassCastException; unnamed items give
    // null.
    return((BString)menuItems.get(item));
  }
  
  public Object getMenuName(){
    return(menuName);
  }
  
  public void addMenuItem(JComponent item, Object name){
    menuItemList.add(item);
    // Hashtable rejects null values, so unnamed items go only into the list.
    if (name != null)
      menuItems.put(item,name);
  }
  
  public void addMenuItem (JComponent item) {
    addMenuItem(item, null);
  }
}
