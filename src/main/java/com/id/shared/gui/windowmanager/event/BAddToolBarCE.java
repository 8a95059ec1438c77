/*
 * Collects toolbar components in insertion order with a priority and a location string. Both
 * default to 0 and "North".
 */
package com.id.shared.gui.windowmanager.event;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSeparator;

public class BAddToolBarCE extends BWindowCE {
  private Vector buttons = new Vector();
  private int priority = 0;
  private String location = "North";

  public BAddToolBarCE(Object source){
    this(source, 0);
  }

  public BAddToolBarCE(Object source, int priority){
    this(source, priority, "North");
  }

  public BAddToolBarCE(Object source, int priority, String location){
    super(source);
    this.priority = priority;
    this.location = location;
  }

  public void addButton(JComponent component){
    this.buttons.add(component);
  }

  /**
   * Identical to addButton; both append to the same list.
   */
  public void addComboBox(JComponent component){
    this.buttons.add(component);
  }

  public int getPriority(){
    return(this.priority);
  }

  public String getLocation(){
    return location;
  }

  /**
   * Returns the live Vector, so changes made by callers show up in this event.
   */
  public Vector getButtons(){
    return(this.buttons);
  }

  public void addSeparator(){
    this.buttons.add(new JSeparator(JSeparator.VERTICAL));
  }
}
