package com.id.shared.gui.misc;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panel whose background is a colour gradient from the start to the end colour, when fillGradient
 * is set. Gradient styles: 0 left to right, 1 top to bottom, 2 right to left, 3 bottom to top,
 * 4 top left to bottom right, 5 bottom left to top right.
 */
public class GradientPanel extends JPanel {
  protected boolean fillGradient = true;
  private int gradientStyle = 0;
  private Color startColor = UIManager.getColor("control");
  private Color endColor = UIManager.getColor("controlShadow");

  public GradientPanel() {
  }

  public GradientPanel(boolean fillGradient) {
    this.fillGradient = fillGradient;
  }

  public GradientPanel(int gradientStyle) {
    this.gradientStyle = gradientStyle;
  }

  public void setFillGradient(boolean fillGradient) {
    this.fillGradient = fillGradient;
    repaint();
  }

  public void setGradientStyle(int gradientStyle) {
    this.gradientStyle = gradientStyle;
    repaint();
  }

  public void setStartColor(Color startColor) {
    this.startColor = startColor;
    repaint();
  }

  public void setEndColor(Color endColor) {
    this.endColor = endColor;
    repaint();
  }

  protected void paintComponent(Graphics g) {
    if (!fillGradient || startColor == null || endColor == null) {
      super.paintComponent(g);
      return;
    }
    int w = getWidth();
    int h = getHeight();
    GradientPaint paint;
    switch (gradientStyle) {
      case 1:
        paint = new GradientPaint(0, 0, startColor, 0, h, endColor);
        break;
      case 2:
        paint = new GradientPaint(w, 0, startColor, 0, 0, endColor);
        break;
      case 3:
        paint = new GradientPaint(0, h, startColor, 0, 0, endColor);
        break;
      case 4:
        paint = new GradientPaint(0, 0, startColor, w, h, endColor);
        break;
      case 5:
        paint = new GradientPaint(0, h, startColor, w, 0, endColor);
        break;
      default:
        paint = new GradientPaint(0, 0, startColor, w, 0, endColor);
        break;
    }
    Graphics2D g2d = (Graphics2D) g;
    g2d.setPaint(paint);
    g2d.fillRect(0, 0, w, h);
  }
}
