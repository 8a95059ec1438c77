package com.id.shared.gui.misc;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

/**
 * A slider made of two views over one model (the slide view's): a value view on the left, which
 * shows the value, and a slide view, on which the value is set.
 */
public class JSlide extends JPanel {

  public JSlide() {
    this(new StaticRangeView(), new GradientSlide(Color.white, Color.blue));
  }

  public JSlide(BoundedRangeView valueView, BoundedRangeView slideView) {
    super(new BorderLayout(4, 4));
    valueView.setModel(slideView.getModel());
    add(valueView.getComponent(), BorderLayout.WEST);
    add(slideView.getComponent(), BorderLayout.CENTER);
  }
}
