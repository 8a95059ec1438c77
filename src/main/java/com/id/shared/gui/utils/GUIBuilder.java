/*
 * Static factories that build Swing menus, buttons, labels and a wizard header panel. Text
 * arguments follow the '&' mnemonic convention, which GUIUtils splits into display text and
 * mnemonic. The menu-item and toggle factories also wire the control to an ExtendedAction: they
 * set its selection, attach the action for text and icon, register the action as item listener and
 * add the control to the action's button list, so later setSelected calls on the action reach the
 * control.
 */
package com.id.shared.gui.utils;

import com.id.shared.gui.misc.GradientPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;

public class GUIBuilder {

  public static JMenu createMenu(String menuText) {
    JMenu menu = new JMenu();
    String text = GUIUtils.filterMnemonic(menuText);
    int mnemonic = GUIUtils.getMnemonic(menuText);
    menu.setText(text);
    // Gets 0 when the text has no '&'.
    menu.setMnemonic(mnemonic);

    return menu;

  }

  public static JMenuItem createMenuItem(AbstractAction action) {
    JMenuItem menuItem = new JMenuItem();
    menuItem.setAction(action);
    return menuItem;
  }

  public static JCheckBoxMenuItem createCheckBoxMenuItem(ExtendedAction action, boolean isSelected) {
    JCheckBoxMenuItem result = new JCheckBoxMenuItem();
    // Selection is set before the item listener is added, so applying the initial state fires no
    // event into the action; for an AbstractToggleAction, addButton then replaces it with the
    // action's own state.
    result.setSelected(isSelected);
    result.setAction(action);
    result.addItemListener(action);
    action.addButton(result);

    return result;
  }

  public static JRadioButtonMenuItem createRadioButtonMenuItem(ExtendedAction action, boolean isSelected) {
    JRadioButtonMenuItem result = new JRadioButtonMenuItem();
    result.setSelected(isSelected);
    result.setAction(action);
    result.addItemListener(action);
    action.addButton(result);
    return result;
  }

  public static Icon getIcon(String url) {
    return IconFactory.getInstance(url);
  }

  public static JButton createToolButton(Action action) {
    final JButton button = new JButton();
    button.setAction(action);
    // Cleared after setAction, which copies NAME into the text, so only the action's icon shows.
    // Preferred and maximum size are both 22 by 22 pixels, so layouts that respect the maximum
    // keep it square.
    button.setText("");
    button.setFocusable(false);
    button.setPreferredSize(new Dimension(22, 22));
    button.setMaximumSize(new Dimension(22, 22));

    return button;
  }

  public static JToggleButton createToolToggleButton(ExtendedAction action) {
    JToggleButton button = new JToggleButton();
    button.setAction(action);
    button.setFocusable(false);
    button.setText("");
    // Starts from the action's current flag rather than a parameter, so the button matches other
    // controls already sharing the action.
    button.setSelected(action.isSelected());
    button.setPreferredSize(new Dimension(22, 22));
    button.setMaximumSize(new Dimension(22, 22));
    button.addItemListener(action);
    action.addButton(button);
    return button;
  }

  public static JButton createButton(final String text, final String actionCommand, final ActionListener listener) {
    JButton button = new JButton();
    button.setText(GUIUtils.filterMnemonic(text));
    button.setMnemonic(GUIUtils.getMnemonic(text));
    button.addActionListener(listener);
    button.setActionCommand(actionCommand);
    return button;
  }

  public static JLabel createLabel(String text) {
    JLabel label = new JLabel();
    label.setText(GUIUtils.filterMnemonic(text));
    label.setDisplayedMnemonic(GUIUtils.getMnemonic(text));

    return label;
  }

  public static JLabel createLabel(String text, JComponent labelFor) {
    JLabel label = createLabel(text);
    label.setLabelFor(labelFor);
    return label;
  }

  public static JCheckBox createCheckBox(String text) {
    JCheckBox checkbox = new JCheckBox();
    checkbox.setText(GUIUtils.filterMnemonic(text));
    checkbox.setMnemonic(GUIUtils.getMnemonic(text));
    return checkbox;
  }

  public static JRadioButton createRadioButton(String text) {
    JRadioButton button = new JRadioButton();
    button.setText(GUIUtils.filterMnemonic(text));
    button.setMnemonic(GUIUtils.getMnemonic(text));

    return button;
  }

  /**
   * Same header with zero insets around the icon.
   */
  public static JPanel createWizardTop(String title, String text, Icon icon) {
    return createWizardTop(title, text, icon, 0);
  }

  /**
   * Layout: bold title in row 0 and indented text in row 1 of column 0, the icon in column 1
   * spanning both rows, and a separator in row 3 across both columns. One GridBagConstraints
   * object is reused, so each block must reset every field the previous block changed; gridheight,
   * for example, goes back to 1 for the separator.
   */
  public static JPanel createWizardTop(String title, String text, Icon icon, int distanceTopIcon) {
    GradientPanel panel = new GradientPanel();
    panel.setStartColor(Color.WHITE);
    panel.setEndColor(Color.LIGHT_GRAY);
    panel.setGradientStyle(0);
    panel.setFillGradient(true);

    panel.setLayout(new GridBagLayout());

    GridBagConstraints constraints = new GridBagConstraints();

    // The HTML wrapper lets the label render bold and wrap long text; title and text are inserted
    // as they are, so any markup they contain is rendered too.
    JLabel lblTitle = new JLabel("<html><body><b>" + title + "</b></body></html>");

    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0.1;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.insets = new Insets(5, 5, 5, 5);
    panel.add(lblTitle, constraints);

    JLabel lblText = new JLabel("<html><body>" + text + "</body></html>");

    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1;
    constraints.weighty = 0;
    constraints.insets = new Insets(0, 20, 5, 5);
    panel.add(lblText, constraints);

    JLabel logo = new JLabel(icon);
    constraints.insets = new Insets(distanceTopIcon, distanceTopIcon, distanceTopIcon, distanceTopIcon);
    constraints.gridx = 1;
    constraints.gridy = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.weightx = 0.0;
    constraints.weighty = 0.0;
    constraints.gridheight = 2;
    panel.add(logo, constraints);

    JSeparator separator = new JSeparator();
    separator.setMinimumSize(new Dimension(100, 2));
    constraints.gridx = 0;
    constraints.gridy = 3;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.SOUTH;
    constraints.gridwidth = 2;
    constraints.gridheight = 1;
    constraints.weightx = 1;
    // Only the separator row has vertical weight, so extra height goes there and the SOUTH anchor
    // keeps the line at the bottom edge.
    constraints.weighty = 1;
    constraints.insets = new Insets(0, 0, 0, 1);
    separator.setMinimumSize(new Dimension(0, 2));

    panel.add(separator, constraints);

    panel.setMinimumSize(new Dimension(100, 75));
    return panel;
  }

}
