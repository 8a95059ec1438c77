/*
 * Asks for a component to be added to the status bar, ordered by priority. Optional layout hints
 * cover a lowered border, a non-negative weight and stretching. BRemoveStatusCE reuses these
 * fields.
 */
package com.id.shared.gui.windowmanager.event;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class BAddStatusCE extends BWindowCE implements Comparable{
  private JComponent component = null;
  int priority;
  private boolean drawLowered = true;
  private double weight = 0;
  private boolean stretch=true;

  public BAddStatusCE (Object source, JComponent component) {
    this (source, component, 0);
  }

  /**
   * drawLowered keeps its default of true.
   */
  public BAddStatusCE(Object source, JComponent component, int priority){
    super(source);
    this.component = component;
    this.priority = priority;
  }

  public BAddStatusCE (Object source, JComponent component, boolean drawLowered) {
    this (source, component, 0, drawLowered);
  }

  public BAddStatusCE(Object source, JComponent component, int priority, boolean drawLowered){
    super(source);
    this.component = component;
    this.priority = priority;
    this.drawLowered = drawLowered;
  }

  public JPanel getPanel(){
    // Throws ClassCastException if the component is not a JPanel.
    return (JPanel)component;
  }

  public JComponent getComponent(){
    return(this.component);
  }

  public int getPriority(){
    return(this.priority);
  }

  public boolean isDrawLowered() {
    return drawLowered;
  }
  
  public int compareTo(Object obj){
    if (!(obj instanceof BAddStatusCE)){
      throw(new ClassCastException("Could not compare NON-BAddStatusCE's!"));
    }else{
      BAddStatusCE oth = (BAddStatusCE)obj;
      // Sorts by ascending priority: priorities 5 and 2 give 3, so the second comes first.
      return(getPriority() - oth.getPriority());
    }    
  }

  public double getWeight(){
    return weight;
  }

  public void setWeight(double weight){
    // Negative weights are ignored; setWeight(-1) keeps the previous value.
    if (weight >= 0.0)
      this.weight = weight;
  }

  public boolean isStretch(){
    return stretch;
  }

  public void setStretch(boolean stretch){
    this.stretch = stretch;
  }

}
