package com.id.shared.gui.misc;

import com.id.shared.gui.misc.event.ToolbarActionEvent;
import com.id.shared.gui.misc.event.ToolbarActionListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

/**
 * Enthält eine Gripleiste und ein panel zum hinzufügen von buttons
 * Dieses panel kann ausgeblendet werden und stellt action events bereit.
 *
 *
 * Grip is a label on which can be clicked, to maximize, minimize this toolbar
 * 
 */
public class ToolBar extends ToolBarPanel implements ActionListener {
  public static final int DEFAULT_BUTTON_HEIGHT = 25;
  public static final int DEFAULT_BUTTON_WIDTH = 25;

  protected EventListenerList actionChangeList = new EventListenerList();
  protected int buttonHeight = DEFAULT_BUTTON_HEIGHT;
  protected int buttonWidth = DEFAULT_BUTTON_WIDTH;

  /**
   * Liefert ein Toolbar Panel mit der Standard buttongrösse 25x25
   *
   */
  public ToolBar(String caption) {
    this(caption, DEFAULT_BUTTON_WIDTH, DEFAULT_BUTTON_HEIGHT);
  }

  /**
   * Liefert ein Toolbar Panel mit vorgegebener buttongrösse damit kann die Höhe von allen Toolbuttons
   * dieser Toolbar geändert werden
   *
   * @param caption
   * @param buttonWidth
   * @param buttonHeight
   */
  public ToolBar(String caption, int buttonWidth, int buttonHeight) {
    super(caption);
    this.buttonHeight = buttonHeight;
    this.buttonWidth = buttonWidth;
    // The toolbar is 3 pixels taller than its buttons, e.g. 25 gives 28.
    setToolBarHeight(buttonHeight + 3); //toolhöhe wird auch angepasst
    // Tools are laid out left to right in the order they are added.
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
  }

  /**
   * Fügt an die letzte position einen vertikalen separator an
   */
  public void addSeparator() {
    // A fixed 10 pixel wide gap, as tall as the buttons.
    Seperator sep = new Seperator();
    getContentPane().add(sep);
  }

  /**
   * Liefert Toolbutton mit Text und Icon und fügt ihn zur Toolbar hinzu
   *
   * @param text
   * @param icon
   * @param toolTip text
   * @param action
   * @return toolbutton
   */
  public ToolButton addToolButton(String text, Icon icon, Action action, String toolTip) {
    ToolButton button = new ToolButton(text, icon, action);
    button.setToolTipText(toolTip);
    button.setFont(getFont());
    getContentPane().add(button);
    return button;
  }

  /**
   * Liefert Toolbutton mit Icon und fügt ihn zur Toolbar hinzu
   *
   * @param icon
   * @param toolTip text
   * @param action
   * @return toolbutton
   */
  public ToolButton addToolButton(Icon icon, Action action, String toolTip) {
    ToolButton button = new ToolButton(icon, action);
    button.setToolTipText(toolTip);
    button.setFont(getFont());
    getContentPane().add(button);
    return button;
  }

  /**
   * Liefert Toolbutton mit Text und fügt ihn zur Toolbar hinzu
   *
   * @param text
   * @param toolTip text
   * @param action
   * @return toolbutton
   */
  public ToolButton addToolButton(String text, Action action, String toolTip) {
    ToolButton button = new ToolButton(text, action);
    button.setToolTipText(toolTip);
    button.setFont(getFont());
    getContentPane().add(button);
    return button;
  }

  /**
   * Like addToolButton, but the button is not added; the caller places it.
   */
  public ToolButton createToolButton(String text, Icon icon, Action action, String toolTip) {
    ToolButton button = new ToolButton(text, icon, action);
    button.setToolTipText(toolTip);
    button.setFont(getFont());
    return button;
  }

  public ToolButton createToolButton(Icon icon, Action action, String toolTip) {
    ToolButton button = new ToolButton(icon, action);
    button.setToolTipText(toolTip);
    button.setFont(getFont());
    return button;
  }

  public ToolButton createToolButton(String text, Action action, String toolTip) {
    ToolButton button = new ToolButton(text, action);
    button.setToolTipText(toolTip);
    button.setFont(getFont());
    return button;
  }

  /**
   * Fügt ein tool hinzu in die Toolbar
   *
   * @param tool
   */
  public void addTool(java.awt.Component tool) {
    // Null tools are ignored.
    if (tool != null)
      getContentPane().add(tool);
  }

  /**
   * Aktiviert / deaktiviert Tool/button
   *
   * @param actionCommand
   * @param enabled
   */
  public void setEnabled(String actionCommand, boolean enabled) {
    // Every ToolButton whose action name matches, ignoring case, is changed; other components are
    // untouched. actionCommand must not be null. The button's state is overwritten again on the
    // action's next property change.
    for (Component c : getContentPane().getComponents()) {
      if (c instanceof ToolButton) {
        if (actionCommand.equalsIgnoreCase(((ToolButton) c).getActionCommand())) {
          ((ToolButton) c).setEnabled(enabled);
        }
      }
    }
  }

  /**
   * Liefert aktuelle breite Der Toolbar
   *
   * @return width
   */
  public int getToolBarWidth() {
    return getWidth();
  }

  /**
   * Liefert Anzahl von toolbuttons
   *
   * @return anzahl
   */
  public int getToolCount() {
    // Counts every component in the content pane, separators and plain tools included, not only
    // buttons.
    return getContentPane().getComponentCount();
  }

  //toolbar action events
  public void addToolbarActionChangeListener(ToolbarActionListener ah) {
    actionChangeList.add(ToolbarActionListener.class, ah);
  }

  public void removeToolbarActionChangeListener(ToolbarActionListener ah) {
    actionChangeList.remove(ToolbarActionListener.class, ah);
  }

  protected void fireToolbarActionChanged(String name) {
    // EventListenerList stores class/listener pairs. Walking back from the last pair notifies the
    // newest listener first. One event is created lazily and shared by all listeners.
    Object[] listeners = actionChangeList.getListenerList();
    ToolbarActionEvent event = null;
    for (int i = listeners.length - 2; i >= 0; i -= 2)
      if (listeners[i] == ToolbarActionListener.class) {
        if (event == null)
          event = new ToolbarActionEvent(this, name);
        ((ToolbarActionListener)listeners[i + 1]).actionChange(event);
      }
  }

  /**
   * wenn action in toolbutton angehängt wird so ruft Action bei action event diesen listener auf!
   * 
   */

  public void actionPerformed(ActionEvent e) {
    String name = "";
    // Forwards the command string of the incoming event to all ToolbarActionListeners.
    fireToolbarActionChanged(e.getActionCommand());
  }

  /**
   * ToolButton ist ein Toolbutton. Überschreibt getMinimumSize, getPreferredSize und getMaximumSize
   * so, dass der Button die Buttongrösse der Toolbar hat und höchstens so breit wie das Icon wird.
   * Der Actionname wird als ActionCommand verwendet.
   * 
   */
  public class ToolButton extends JButton implements PropertyChangeListener {
    /**
     * Icon width for icon-only buttons; 0 means getMaximumSize falls back to JButton's own.
     */
    private int width = 0;
    /**
     * Stays empty without an action, so setEnabled(String) can only match such a button by "".
     */
    private String command = "";


    /**
     * Erstellt einen neuen Toolbutton
     *
     * @param title
     * @param icon
     * @param action
     */
    public ToolButton(String title, Icon icon, Action action) {

      super(title, icon);
      this.setOpaque(false);

      if (action != null) {
        // Clicks go straight to the Action, not through the toolbar's listeners.
        addActionListener(action);
        // The button follows the action's enabled state through propertyChange.
        action.addPropertyChangeListener(this);
        setEnabled(action.isEnabled());
      }
      else
        setEnabled(false);

      // Clicking does not take keyboard focus away from the component that holds it.
      setRequestFocusEnabled(false);
      
      if(action!=null)
        command = (String)action.getValue(Action.NAME);
    } //ToolButton

    /**
     * Erstellt einen neuen Toolbutton
     *
     * @param title
     * @param action
     */
    public ToolButton(String title, Action action) {
      super(title);
      this.setOpaque(false);

      if (action != null) {
        addActionListener(action);
        action.addPropertyChangeListener(this);
        setEnabled(action.isEnabled());
      }
      else
        setEnabled(false);

      setRequestFocusEnabled(false);
      
      if(action!=null)
        command = (String)action.getValue(Action.NAME);
    } //ToolButton


    /**
     * Erstellt einen neuen Toolbutton
     *
     * @param icon
     * @param action
     */
    public ToolButton(Icon icon, Action action) {

      super(icon);
      this.setOpaque(false);

      if (action != null) {
        addActionListener(action);
        action.addPropertyChangeListener(this);
        setEnabled(action.isEnabled());
      }
      else
        setEnabled(false);

      if (icon != null)
        width = icon.getIconWidth();

      setRequestFocusEnabled(false);

      if(action!=null)
        command = (String)action.getValue(Action.NAME);
    } //ToolButton


    /**
     * Returns the action name, so setEnabled(String) finds buttons by action name.
     */
    public String getActionCommand(){
      return command;
    }
    
    /**
     * Every button has the toolbar's fixed button size; preferred equals minimum.
     */
    public Dimension getMinimumSize() {
      return new Dimension(buttonWidth, buttonHeight);
    }

    public Dimension getPreferredSize() {
      return getMinimumSize();
    }

    /**
     * Icon-only buttons may stretch to the larger of icon width and button width, e.g. a 32 pixel
     * icon with width 25 gives 32x25.
     */
    public Dimension getMaximumSize() {
      if (width > 0)
        return new Dimension(Math.max(width, buttonWidth), buttonHeight);
      return super.getMaximumSize();
    }
    
    //property change listener methods******************************

    public void propertyChange(PropertyChangeEvent evt) {
      // Any property change of the action resyncs enabled, not only "enabled". Within this class
      // the listener is only registered on actions, so the source cast holds.
      this.setEnabled(((Action) evt.getSource()).isEnabled());
    } // propertyChange

    //end property change listener methods***************************
  } //Toolbutton


  public class Seperator extends JLabel {
    public Seperator() {
      super();
      this.setOpaque(false);
    }

    public Dimension getMinimumSize() {
      return new Dimension(10, buttonHeight);
    }

    public Dimension getPreferredSize() {
      return getMinimumSize();
    }

    public Dimension getMaximumSize() {
      return getMinimumSize();
    }
  }
}
