/*
 * Callback that receives an action event together with a double value when a scale changes.
 */
package com.id.shared.gui.graphic;

import java.awt.event.ActionEvent;
import java.util.EventListener;

public interface ImageScaleChangeListener extends EventListener {
  void actionChange( ActionEvent event, double value );
}
