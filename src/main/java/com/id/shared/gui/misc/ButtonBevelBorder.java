/*
 * Paints nested one-pixel rings, one per unit of thickness, and reports insets of thickness plus
 * padding on each side so the component's content lays out inside both.
 */
package com.id.shared.gui.misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * Raised bevel like a button's edge, thickness pixels wide (light on top and left, dark on bottom
 * and right), with extra insets inside it.
 */
public class ButtonBevelBorder extends AbstractBorder {
  private int thickness;
  private Insets padding;

  public ButtonBevelBorder(int thickness) {
    this(thickness, new Insets(0, 0, 0, 0));
  }

  public ButtonBevelBorder(int thickness, Insets padding) {
    this.thickness = thickness;
    this.padding = padding;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    Color light = UIManager.getColor("controlLtHighlight");
    Color dark = UIManager.getColor("controlShadow");
    // Pass i draws the ring moved i pixels inward; dark lines come after light ones, so they win
    // at the bottom-left and top-right corners. Thickness 2 on width 10 gives ring 0 at x 0..9 and
    // ring 1 at x 1..8.
    for (int i = 0; i < thickness; i++) {
      // White and gray stand in when the look and feel has no such colour.
      g.setColor(light != null ? light : Color.white);
      g.drawLine(x + i, y + i, x + width - 1 - i, y + i);
      g.drawLine(x + i, y + i, x + i, y + height - 1 - i);
      g.setColor(dark != null ? dark : Color.gray);
      g.drawLine(x + i, y + height - 1 - i, x + width - 1 - i, y + height - 1 - i);
      g.drawLine(x + width - 1 - i, y + i, x + width - 1 - i, y + height - 1 - i);
    }
  }

  public Insets getBorderInsets(Component c) {
    return getBorderInsets(c, new Insets(0, 0, 0, 0));
  }

  /**
   * Overwrites and returns the given Insets; thickness 2 with padding top 3 gives top 5.
   */
  public Insets getBorderInsets(Component c, Insets insets) {
    insets.top = thickness + padding.top;
    insets.left = thickness + padding.left;
    insets.bottom = thickness + padding.bottom;
    insets.right = thickness + padding.right;
    return insets;
  }
}
