package com.id.shared.gui.graphic;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An icon that other small icons can be painted over, each at a location of its own.
 */
public interface OverlayableIcon extends Icon {
  /**
   * @return false when the overlay could not be added
   */
  boolean addOverlay(ImageIcon overlay, int location);

  /**
   * @return false when the overlay was not on this icon
   */
  boolean removeOverlay(ImageIcon overlay);
}
