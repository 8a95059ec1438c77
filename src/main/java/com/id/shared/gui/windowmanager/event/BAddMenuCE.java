/*
 * Asks for a named JMenu to be added, with a location policy and an optional preferred mnemonic.
 * The mnemonic stays null until setPreferredMnemonic is called.
 */
package com.id.shared.gui.windowmanager.event;

import com.id.shared.gui.dialect.BString;

import javax.swing.JMenu;

public class BAddMenuCE extends BWindowCE {
  /**
   * Location policy values; the four-argument constructor stores any int without checking it.
   */
  public final static int kAlwaysRightAligned = 0;
  public final static int kNormalPolicy = 1;
  private int locationPolicy = kNormalPolicy;
  private BString mnemonic = null;
  private BString name = null;
  JMenu menu = null;
  
  /**
   * Uses kNormalPolicy.
   */
  public BAddMenuCE (Object source, BString name, JMenu menu) {
    this(source, name, menu, kNormalPolicy);
  }

  public BAddMenuCE (Object source, BString name, JMenu menu, int locationPolicy) {
    super (source);
    this.name = name;
    this.menu = menu;
    this.locationPolicy = locationPolicy;
  }

  public BString getMenuName () {
    return name;
  }
  
  public JMenu getMenu () {
    return menu;
  }
  
  public int getLocationPolicy() {
    return locationPolicy;
  }
  
  public void setPreferredMnemonic(BString mnemonic) {
    this.mnemonic = mnemonic;
  }
  
  public BString getPreferredMnemonic () {
    return mnemonic;
  }
  
}
;
