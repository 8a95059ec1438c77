package com.id.shared.gui.misc;

import java.awt.Color;

import javax.swing.DefaultBoundedRangeModel;

/**
 * A slide view filled in one colour, over its own range from min to max starting at value.
 */
public class ColorSlide extends GradientSlide {

  public ColorSlide(Color color, int min, int max, int value) {
    super(color, color);
    setModel(new DefaultBoundedRangeModel(value, 0, min, max));
  }
}
