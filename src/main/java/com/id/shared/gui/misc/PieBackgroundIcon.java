package com.id.shared.gui.misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * Paints equal pie slices of the given colours behind another icon, clipped to that icon's bounds.
 */
public class PieBackgroundIcon implements Icon {
  private final Icon icon;
  /**
   * int[] keys compare by identity, so every put adds a new entry. LinkedHashMap keeps the slices
   * in drawing order.
   */
  private final Map<int[], Color> arcFillParameters;
  private final int d;

  public PieBackgroundIcon(Icon icon, Color... colors)
      throws NullPointerException {
    this(icon, Arrays.asList(colors));

  }

  public PieBackgroundIcon(Icon icon, List<Color> colorList)
      throws NullPointerException {
    if (icon == null) {
      throw new NullPointerException("icon is null");
    }

    this.icon = icon;
    int h = icon.getIconHeight();
    int w = icon.getIconWidth();
    // The diameter is the diagonal plus one, so the circle covers the whole icon. For 16x16:
    // sqrt(512) = 22.6, giving 23.
    d = (int) (Math.sqrt(Math.pow(h, 2) + Math.pow(w, 2)) + 1);
    arcFillParameters = new LinkedHashMap<int[], Color>();
    init(colorList);
  }

  private void init(List<Color> colorList) {
    // With no colours, no slices are made and only the icon is painted.
    if (colorList == null || colorList.isEmpty()) {
      return;
    }

    // Integer division leaves a remainder, which the last slice takes. With 7 colours each slice
    // gets 51 and the last gets 360 - 306 = 54.
    int angle = 360 / colorList.size();
    int h = getIconHeight();
    int w = getIconWidth();
    // check even (gerade) or odd (ungerade)
    boolean eH = h % 2 == 0;
    boolean eW = w % 2 == 0;

    // upper left corner of the square enclosing the centered pie
    int x = (w - d) / 2 - (eW ? 1 : 0); // center x minus half side length
    int y = (h - d) / 2 - (eH ? 1 : 0); // center y minus half side length
    int startAngle = 0, fillAngle;
    for (int i = 0; i < colorList.size() - 1; i++) {
      // adapt x if the actual arc is drawn in the right pane
      int dx = eW && (startAngle <= 90 || startAngle > 270) ? 1 : 0;
      // adapt y unless the actual arc is drawn in top pane
      int dy = eH && (startAngle > 0 && startAngle <= 180) ? 0 : 1;
      // add values to arcFillParameters
      arcFillParameters.put(new int[] { x + dx, y + dy, startAngle, angle },
          colorList.get(i));
      startAngle += angle;
    }

    // the last color takes the remaining angle
    fillAngle = 360 - startAngle;
    // adapt x if the actual arc is drawn in the right pane
    int dx = eW && (startAngle <= 90 || startAngle > 270) ? 1 : 0;
    // adapt y unless the actual arc is drawn in top pane
    int dy = eH && (startAngle > 0 && startAngle <= 180) ? 0 : 1;
    // add values to arcFillParameters
    arcFillParameters.put(new int[] { x + dx, y + dy, startAngle, fillAngle },
        colorList.get(colorList.size() - 1));

  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    Color col = g.getColor();
    // The colour and clip are saved so the caller's Graphics is handed back unchanged.
    Rectangle clip = g.getClipBounds();
    // restrict the area to be painted
    g.setClip(x, y, getIconWidth(), getIconHeight());
    for (Map.Entry<int[], Color> entry : arcFillParameters.entrySet()) {
      int[] param = entry.getKey();
      g.setColor(entry.getValue());
      // draw the arc
      g.fillArc(x + param[0], y + param[1], d, d, param[2], param[3]);
    }
    g.setColor(col);
    g.setClip(clip);
    // draw the original icon at top of the arcs
    icon.paintIcon(c, g, x, y);
  }

  @Override
  public int getIconWidth() {
    return icon.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return icon.getIconHeight();
  }
}
