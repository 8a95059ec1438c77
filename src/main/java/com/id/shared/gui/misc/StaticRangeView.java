package com.id.shared.gui.misc;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A view which displays the value of a BoundedRangeModel as plain text.
 */

public class StaticRangeView extends JLabel implements BoundedRangeView,
    ChangeListener {

	protected BoundedRangeModel model;

  public StaticRangeView() {
    // Some reasonable defaults
    setOpaque(true);
    setBorder(UIManager.getBorder("TextField.border"));
    setHorizontalAlignment(CENTER);
  }

  /**
   * Detaches from the old model so it no longer drives this label. A null model throws at
   * addChangeListener.
   */
  public void setModel(BoundedRangeModel model) {
    if( this.model != null )
      this.model.removeChangeListener(this);
    this.model = model;
    model.addChangeListener(this);
    update();
  }

  public BoundedRangeModel getModel() {
    return model;
  }

  /**
   * It is a ChangeListener, update the display.
   */

  public void stateChanged( ChangeEvent ev ) {
    update();
  }

  /**
   * Update the text in the label to match the model value.
   */

  protected void update() {
    // Needs a model, so it only works once setModel has been called.
    setText(Integer.toString(model.getValue()));
  }

  public JComponent getComponent() {
    return this;
  }
}
