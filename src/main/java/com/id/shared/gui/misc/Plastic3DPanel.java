/*
 * A GradientPanel that, under the JGoodies Plastic3D look and feel, paints a two-band shading
 * behind its normal painting: a brightening gradient over the top half and a darkening one below.
 * Under any other look and feel it acts as a GradientPanel configured by its constructor. The
 * look-and-feel check is made once and cached.
 */
package com.id.shared.gui.misc;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.UIManager;

public class Plastic3DPanel extends GradientPanel {

  // Control the Height of "3D" effekt
  private static float FRACTION_3D = 0.5f;
   
  /**
   * Null until the first isPlastic call; after that, a later look-and-feel change is not seen.
   */
  private Boolean plasticActive = null;

  public Plastic3DPanel() {
    fillGradient = false;
    setOpaque(false);
  }

  /**
   * Under Plastic, only opacity is set and fillGradient keeps its inherited value. Otherwise the
   * panel is opaque only when it does not fill a gradient.
   */
  public Plastic3DPanel(boolean isFillGradient) {
    if (isPlastic()) {
      // PAINT ONLY BACKGROUND
      setOpaque(false);
      int gradientType = 0;
    } else {
      fillGradient = isFillGradient;
      setOpaque(!isFillGradient);
    }
  }

  public Plastic3DPanel(int gradientType) {
    super(gradientType);    
  }

  /**
   * Example, vertical, with a height of 40: h=40*0.5=20. The first band fills y 0 to 20, going
   * from c2 at the top to c1 at y=20. The second fills y 20 to 40, going from c3 to c4 at the
   * bottom.
   */
  private void add3DEffekt(Graphics g, Rectangle r, boolean vertical, Color c1, Color c2, Color c3, Color c4) {
    int h;
    int w;    
    int x0 = 0, y0 = 0;
    int x1, y1;
    int x2, y2;
    int x3, y3;
    Graphics2D g2d = (Graphics2D) g;
    if (vertical) {
      h = (int) ((r.height * FRACTION_3D));
      w = r.width;
      x0 = r.x;
      y0 = r.y;

      x1 = x0;
      y1 = y0 + (h);

      x2 = x1;
      y2 = y1;

      x3 = x2;
      y3 = r.y + (r.height);
    } else {
      h = r.height;
      w = (int) ((r.width * FRACTION_3D));

      x0 = r.x;
      y0 = r.y;

      x1 = x0 + (w);
      y1 = y0;

      x2 = x1;
      y2 = y1;

      x3 = r.x + (r.width);
      y3 = y2;
    }

    g2d.setPaint(new GradientPaint(x0, y0, c2, x1, y1, c1));
    g2d.fillRect(r.x, r.y, w, h);

    g2d.setPaint(new GradientPaint(x2, y2, c3, x3, y3, c4));
    g2d.fillRect(x2, y2, w, h);

  }

  private void add3DEffekt(Graphics g, Rectangle r) {
    boolean vertical = true;
    add3DEffekt(g, r, vertical,
        PlasticTheme.BRIGHTEN_START, PlasticTheme.BRIGHTEN_STOP,
        PlasticTheme.DARKEN_START, PlasticTheme.LT_DARKEN_STOP);
  }

  /**
   * The shading is drawn before super.paint, so everything the superclass paints lands on top of
   * it.
   */
  public void paint(Graphics g) {
    if (isPlastic()) {
      add3DEffekt(g, new Rectangle(0, 0, getWidth(), getHeight()));
    }
    super.paint(g);
  }

  private boolean isPlastic() {
    if (plasticActive == null) {
      plasticActive = new Boolean(
          (UIManager.getLookAndFeel() instanceof Plastic3DLookAndFeel));
    }
    return plasticActive.booleanValue();
  }
}
