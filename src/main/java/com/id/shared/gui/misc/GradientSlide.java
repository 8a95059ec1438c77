package com.id.shared.gui.misc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/**
 * A slide view: a bar filled from the left up to the model value, shaded from one colour to the
 * other over the full range. Pressing or dragging the mouse on it sets the value.
 */
public class GradientSlide extends JComponent implements BoundedRangeView, ChangeListener {

  protected BoundedRangeModel model;
  protected Color from;
  protected Color to;

  public GradientSlide(Color from, Color to) {
    this.from = from;
    this.to = to;
    setOpaque(true);
    setBackground(Color.white);
    setModel(new DefaultBoundedRangeModel());
    MouseInputAdapter mouse = new MouseInputAdapter() {
      public void mousePressed(MouseEvent e) {
        model.setValueIsAdjusting(true);
        setValueAt(e.getX());
      }

      public void mouseDragged(MouseEvent e) {
        setValueAt(e.getX());
      }

      public void mouseReleased(MouseEvent e) {
        model.setValueIsAdjusting(false);
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
  }

  public void setModel(BoundedRangeModel model) {
    if (this.model != null)
      this.model.removeChangeListener(this);
    this.model = model;
    model.addChangeListener(this);
    repaint();
  }

  public BoundedRangeModel getModel() {
    return model;
  }

  public JComponent getComponent() {
    return this;
  }

  public void stateChanged(ChangeEvent ev) {
    repaint();
  }

  /**
   * Turns a mouse x into a model value: the left inner edge is the minimum, the right one the
   * maximum; positions outside are clamped by the model.
   */
  protected void setValueAt(int x) {
    Insets in = getInsets();
    int w = getWidth() - in.left - in.right;
    if (w <= 0)
      return;
    int range = model.getMaximum() - model.getMinimum();
    model.setValue(model.getMinimum() + (int) Math.round((double) (x - in.left) * range / w));
  }

  public Dimension getPreferredSize() {
    Insets in = getInsets();
    return new Dimension(100 + in.left + in.right, 16 + in.top + in.bottom);
  }

  protected void paintComponent(Graphics g) {
    Insets in = getInsets();
    int w = getWidth() - in.left - in.right;
    int h = getHeight() - in.top - in.bottom;
    g.setColor(getBackground());
    g.fillRect(in.left, in.top, w, h);
    int range = model.getMaximum() - model.getMinimum();
    int filled = range <= 0 ? 0 : (int) ((long) (model.getValue() - model.getMinimum()) * w / range);
    Graphics2D g2 = (Graphics2D) g;
    g2.setPaint(new GradientPaint(in.left, 0, from, in.left + w, 0, to));
    g2.fillRect(in.left, in.top, filled, h);
  }
}
