/*
 * Holds layout and path helpers for the help panels: short names for GridBagConstraints values,
 * plus a builder for local file URLs.
 */
package com.id.shared.gui.help;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class BHelpUtil {
  //shorthands for GridBagConstraints values
  static final int kNone = GridBagConstraints.NONE; 
  static final int kBoth = GridBagConstraints.BOTH; 
  static final int kCenter = GridBagConstraints.CENTER; 
  static final int kHoriz = GridBagConstraints.HORIZONTAL; 
  static final int kVert = GridBagConstraints.VERTICAL; 
  static final int kSW = GridBagConstraints.SOUTHWEST; 
  static final int kW = GridBagConstraints.WEST; 
  
  /**
   * Used as both weightx and weighty by setConst: 0 leaves a component at its preferred size, 1
   * gives it a share of any extra space.
   */
  static final int kLightWeight = 0;
  static final int kHeavyWeight = 1;
  
  /**
   * Sets every constraint field the panels rely on, so one constraints object can be refilled
   * before each add. Insets are fixed at 5 pixels per side, and internal padding at 3 horizontal
   * and 5 vertical.
   */
  public static void setConst(  GridBagConstraints c, 
                                int x, 
                                int y, 
                                int width, 
                                int height, 
                                int fill, 
                                int anchor, 
                                int weight) {
    
    c.gridx = x;                            
    c.gridy = y;
    c.gridwidth = width;
    c.gridheight = height;
    
    c.fill = fill;
    
    c.anchor = anchor;
        
    c.insets = new Insets(5,5,5,5);
    
    c.weightx = weight;
    c.weighty = weight;
    
    c.ipady = 5;
    c.ipadx = 3;
    
  }
  
  /**
   * Joins the working directory and com, id, shared, gui with the platform separator, then appends
   * htmlfileloc unchanged.
   */
  public static String constructUrl(String htmlfileloc) {
    
    String url = 
      "file:///"
      +
      System.getProperty("user.dir")
      +
      System.getProperty("file.separator")
      +
      "com"
      +
      System.getProperty("file.separator")
      +
      "id"
      +
      System.getProperty("file.separator")
      +
      "shared"
      +
      System.getProperty("file.separator")
      +
      "gui"
      +
      System.getProperty("file.separator")
      +
      htmlfileloc;
      
      return url;
    
  }
  
}
