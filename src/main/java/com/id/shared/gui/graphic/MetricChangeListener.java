/*
 * Callback told when the ruler unit is toggled, receiving the new unit state as a boolean.
 */
package com.id.shared.gui.graphic;

import java.awt.event.ActionEvent;
import java.util.EventListener;

public interface MetricChangeListener extends EventListener {
  void actionChange( ActionEvent event, boolean metricUnitPixel );
}
