/*
 * Asks for a component to be placed as a panel on one of four sides. Besides its name it carries
 * whether to wrap it in a scroll pane, a step size and an optional PanelListener.
 */
package com.id.shared.gui.windowmanager.event;

import com.id.shared.gui.misc.PanelListener;

import javax.swing.JComponent;

public class BAddPanelCE extends BWindowCE {
  /**
   * Side codes; BSelectPanelCE also uses kLeft as its default.
   */
  public static final int kLeft = 0;
  public static final int kBottom = 1;
  public static final int kRight = 2;
  public static final int kTop = 3;
  private JComponent panel = null;
  private Object name = null;
  private int location = kLeft;
  /**
   * -1 until setStepSize is called; no range is checked.
   */
  int stepSize = -1;
  boolean useScrollPane = true;
  PanelListener listener = null;

  /**
   * Defaults useScrollPane to true.
   */
  public BAddPanelCE (Object source, JComponent panel, Object name, int location) {
    this(source, panel, name, location, true);
  }
  
  /**
   * If useScrollPane == false a scoll pane will not be added.
   * @param source
   * @param panel
   * @param name
   * @param location
   * @param useScrollPane
   */
  public BAddPanelCE (Object source, JComponent panel, Object name, int location, boolean useScrollPane) {
    super (source);
    this.panel = panel;
    this.name = name;
    this.location = location;
    this.useScrollPane = useScrollPane;
  }

  public Object getName () {
    return name;
  }
  
  /**
   * Returns the useScrollPane flag, not a JScrollPane policy constant.
   */
  public boolean getScrollBarPolicy () {
    return useScrollPane;
  }

  public void setStepSize (int stepSize) {
      this.stepSize = stepSize;
  }

  public int getStepSize () {
    return stepSize;
  }

  public JComponent getPanel () {
    return panel;
  }

  public int getLocation () {
    return location;
  }
  
  public void setPanelListener (PanelListener listener) {
    this.listener = listener;
  }
  
  public PanelListener getPanelListener () {
    return listener;
  }

}
