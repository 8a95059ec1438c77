/*
 * Shares one selected flag among every button registered with the action. setSelected stores the
 * flag and pushes it to each button in the list, and itemStateChanged copies a button's new state
 * back through setSelected. Names may mark a mnemonic with '&', which the constructors strip from
 * the display name and store as MNEMONIC_KEY.
 */
package com.id.shared.gui.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Diese Klasse benoetigt man um eine Aktion auf mehr als eine AbstractButton loszulassen.
 */
public abstract class ExtendedAction extends AbstractAction implements ItemListener {

  private boolean selected;
  private final List<AbstractButton> buttons;

  public ExtendedAction(String aName) {
    // For "&Save" the name becomes "Save" and the mnemonic 'S' (83); with no '&' the mnemonic is 0
    // and MNEMONIC_KEY stays unset. A null name throws here.
    String name = GUIUtils.filterMnemonic(aName);
    int mnemonic = GUIUtils.getMnemonic(aName);
    if (mnemonic != 0) {
      putValue(MNEMONIC_KEY, mnemonic);
    }
    putValue(NAME, name);
    buttons = new ArrayList<AbstractButton>();
  }

  public ExtendedAction(String aName, Icon aIcon) {
    this(aName);
    putValue(SMALL_ICON, aIcon);
  }

  public ExtendedAction(String name, Icon icon, String tooltip) {
    this(name, icon);
    putValue(SHORT_DESCRIPTION, tooltip);
  }

  public ExtendedAction(String aName, String aIconUrl) {
    this(aName);
    putValue(SMALL_ICON, GUIBuilder.getIcon(aIconUrl));
  }

  public ExtendedAction(String name, String icon, String tooltip) {
    this(name, icon);
    putValue(SHORT_DESCRIPTION, tooltip);
  }

  public synchronized boolean isSelected() {
    return selected;
  }

  public void addButton(AbstractButton button) {
    if (buttons.contains(button)) {
      return;
    }
    buttons.add(button);
  }

  public void removeButton(AbstractButton button) {
    buttons.remove(button);
  }

  /**
   * Returns the live list, so changing it changes which buttons setSelected updates.
   */
  public List getButtons() {
    return buttons;
  }

  public void setAcceleratorKey(KeyStroke keyStroke) {
    putValue(ACCELERATOR_KEY, keyStroke);
  }

  @Override
  public abstract void actionPerformed(ActionEvent e);

  public synchronized boolean setSelected(boolean newValue) {
    // No change returns false and leaves the buttons untouched.
    if (isSelected() == newValue) {
      return false;
    }

    selected = newValue;

    for (AbstractButton button : buttons) {
      button.setSelected(selected);
    }

    return true;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    boolean value = isSelected();
    boolean newValue = e.getStateChange() == ItemEvent.SELECTED;
    if (value != newValue) {
      setSelected(newValue);
    }
  }

}
