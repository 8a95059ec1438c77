/*
 * Menu-item add request built on BRemoveMenuItemCE's item list and name table. Adds a location
 * policy, defaulting to BAddMenuCE.kNormalPolicy, and a preferred menu mnemonic.
 */
package com.id.shared.gui.windowmanager.event;

import com.id.shared.gui.dialect.BString;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class BAddMenuItemCE extends BRemoveMenuItemCE {
  /**
   * Menu-name keys that can be passed as menuName.
   */
  public static String kFileMenu = "file";
  public static String kEditMenu = "edit";
  public static String kWindowMenu = "window";
  public static String kProjectMenu = "project";
  public final static String kAdminMenu = "admin";
  public final static String kMessagingMenu = "messaging";
  public final static String kModellerMenu = "modeller";
  
  private int locationPolicy = BAddMenuCE.kNormalPolicy;
  private BString menuMnemonic = null;
  
	/**
	 * No item is added here; name becomes the menu name.
	 */
	public BAddMenuItemCE(Object source, Object name){
      this(source, (JMenuItem)null, (Object)null, name);
	}

	public BAddMenuItemCE(Object source, JMenuItem item, Object itemName, Object menuName){
      super(source, item, itemName, menuName);
    }

  /**
   * Returns the value just stored.
   */
  public int setLocationPolicy (int locationPolicy) {
    this.locationPolicy = locationPolicy;
    return locationPolicy;
  }

  public int getLocationPolicy() {
    return locationPolicy;
  }
  
  public void setPreferredMenuMnemonic(BString menuMnemonic) {
    this.menuMnemonic = menuMnemonic;
  }
  
  public BString getPreferredMenuMnemonic () {
    return menuMnemonic;
  }

	public void addSeparator(){
    // Appended to the item list with no name entry, since a null name skips the table.
    addMenuItem(new JSeparator(),null);
	}

}
