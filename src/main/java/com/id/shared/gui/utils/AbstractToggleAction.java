/*
 * Keeps one selected flag for an action in step across three places: the inherited field with its
 * registered buttons, the Swing Action.SELECTED_KEY value, and a PROPERTY_SELECTED change event
 * for other listeners. A change from any side goes through setSelected, which updates the buttons,
 * fires the event and writes SELECTED_KEY. The property listener and itemStateChanged feed
 * button-side changes back into setSelected. Each sync step returns early when both sides already
 * agree, which is what stops the write to SELECTED_KEY from looping back through the listener.
 */
package com.id.shared.gui.utils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Ein Hybrid zwischen Action und ItemListener. Wird fuer Toggle-Buttons (JToggleButton, JCheckBox, ...) benoetigt,
 * die wie ein AbstractButton ueber die Action konfiguriert werden (Text, Icon, etc.), aber zusaetzlich als
 * ItemListener auftreten. Der Auswahlzustand wird mit dem Swing-Wert SELECTED_KEY der Action synchron gehalten.
 */
public abstract class AbstractToggleAction extends ExtendedAction {
  public static final String PROPERTY_SELECTED = "isAbstractToggleActionSelected";

  public AbstractToggleAction(final String name) {
    this(name, false);
  }

  public AbstractToggleAction(final String name, final boolean isSelected) {
    super(name);
    // With the default false this setSelected changes nothing and returns false, so SELECTED_KEY
    // is written explicitly on the next line; the listener is added afterwards so it starts from
    // an agreed state.
    setSelected(isSelected);
    synchSwingValueToAction();

    addPropertyChangeListener(this::synchActionToSwingValue);
  }

  public AbstractToggleAction(final String name, final Icon icon) {
    this(name, icon, false);
  }

  public AbstractToggleAction(final String name, final Icon icon, final boolean isSelected) {
    super(name, icon);
    setSelected(isSelected);
    synchSwingValueToAction();

    addPropertyChangeListener(this::synchActionToSwingValue);
  }

  @Override
  public void addButton(final AbstractButton button) {
    if (button == null) {
      return;
    }

    button.setSelected(isSelected());
    super.addButton(button);

    button.setAction(this);
    // The GUIBuilder factories register the action as item listener before calling addButton, so
    // this scan avoids a second registration that would deliver every item event twice.
    for (final ItemListener l : button.getItemListeners()) {
      if (equals(l)) {
        return;
      }
    }

    button.addItemListener(this);
  }

  @Override
  public void removeButton(final AbstractButton button) {
    if (button == null) {
      return;
    }

    super.removeButton(button);
    if (equals(button.getAction())) {
      button.setAction(null);
    }

    button.removeItemListener(this);
  }

  @Override
  public synchronized boolean setSelected(boolean newValue) {
    boolean result = super.setSelected(newValue);
    if (result) {
      // The call only gets here when the value really changed, so the old value is simply the
      // inverse of the new one.
      firePropertyChange(PROPERTY_SELECTED, !newValue, newValue);
      synchSwingValueToAction();
    }

    return result;
  }

  @Override
  public void itemStateChanged(final ItemEvent e) {
    if (e == null) {
      return;
    }

    final boolean selected = e.getStateChange() == ItemEvent.SELECTED;
    if (selected == isSelected()) {
      return;
    }

    setSelected(selected);
  }

  private boolean synchActionToSwingValue(final PropertyChangeEvent evt) {
    if (evt == null || !Action.SELECTED_KEY.equals(evt.getPropertyName())) {
      return false;
    }

    Object value = evt.getNewValue();
    final boolean selected = Boolean.TRUE.equals(value);
    if (selected == isSelected()) {
      return false;
    }

    return setSelected(selected);
  }

  private boolean synchSwingValueToAction() {
    Boolean isSelected = isSelected();
    Object currentValue = getValue(Action.SELECTED_KEY);
    if (isSelected.equals(currentValue)) {
      return false;
    }

    putValue(Action.SELECTED_KEY, isSelected);
    return true;
  }
}
