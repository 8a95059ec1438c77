/*
 * Shows plugin GUIs as tabs of a JTabbedPane inside a scroll pane, and lets a right-click on a tab
 * move that GUI into its own window. The tab index, guiPlugins and guiListeners stay aligned:
 * reAddGUI inserts into all three at one position and removeGUI removes from all three. A detached
 * GUI is recorded in removedReferences under its tab title, as a JFrame in standalone mode or
 * otherwise as a BSelectWindowCE. Closing that window calls reAddGUI with the old index, which
 * clears the record and restores the tab. Commands from plugins arrive through localProcessedEvent
 * and reuse the same front and dispose paths.
 */
package com.id.shared.gui.windowmanager;

import com.id.shared.gui.BPluginGUI;
import com.id.shared.gui.windowmanager.bwt.BWindowAdapter;
import com.id.shared.gui.windowmanager.bwt.BWindowEvent;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.gui.windowmanager.event.BCloseWindowCE;
import com.id.shared.gui.windowmanager.event.BSelectWindowCE;
import com.id.shared.kernel.BCommandEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public abstract class AbstractBPluginGUITabbedContainer<P extends BPluginGUI> extends AbstractBPluginGUIContainer<P> {

  public AbstractBPluginGUITabbedContainer() {
    super();
    initComponents();
  }

  /**
   * Returned by getPanel; it holds the scroll pane that wraps contentPane, which in turn holds the
   * tabbed pane.
   */
  private JPanel mainPanel;
  private JPanel contentPane;
  private JTabbedPane guiContainer;

  private void initComponents() {

    mainPanel = new JPanel();
    JScrollPane scrollPane = new JScrollPane();
    contentPane = new JPanel();
    guiContainer = new JTabbedPane();

    mainPanel.setLayout(new BorderLayout());

    contentPane.setLayout(new BorderLayout());

    // Tab clicks are routed to guiContainerMouseClicked, which opens the detach menu.
    guiContainer.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        guiContainerMouseClicked(e);
      }
    });
    contentPane.add(guiContainer, BorderLayout.CENTER);

    scrollPane.setViewportView(contentPane);

    mainPanel.add(scrollPane, BorderLayout.CENTER);
  }

  private void guiContainerMouseClicked(MouseEvent e) {
    // Only the right button (BUTTON3) opens the context menu; other clicks are left to the tabbed
    // pane.
    if (e.getButton() != MouseEvent.BUTTON3) {
      return;
    }

    JTabbedPane source = (JTabbedPane) e.getSource();
    // indexAtLocation gives -1 when the click is not on a tab header, and disabled tabs get no
    // menu.
    int whichTab = source.indexAtLocation(e.getX(), e.getY());
    if (whichTab >= 0 && guiContainer.isEnabledAt(whichTab)) {
      final JPopupMenu popup = getTabContext(whichTab);
      popup.show(source, e.getX(), e.getY());
      return;
    }
  }

  /**
   * Fuegt ein Plugin in die GUI-Liste ein und initialisiert es. Initialisierung
   * nur, wenn GUP-Plugin eingefuegt wird !
   *
   * @param gui Referenz auf das neue GUI-Plugin.
   * @return Das Kommandolabel oder "", falls das GUI-Plugin nicht eingefuegt
   * werden konnte (etwa weil es NULL ist).
   */
  public String addGUI(P gui) {
    if (gui == null) {
      return "";
    }

    // Initialierung des uebergebenen GUI-Plugins vornehmen !
    gui.setKernel(miniKernel);
    // init runs only here; reAddGUI never calls it, so a GUI that comes back from a detached
    // window is not initialised twice.
    gui.init();

    return reAddGUI(gui);
  }

  public String reAddGUI(P gui) {
    return reAddGUI(gui, -1);
  }

  /**
   * A position in 0..size-1 inserts there and anything else appends, e.g. with 3 tabs position 1
   * inserts at index 1 while 5 or -1 lands at index 3; plugins, listeners and tabs always get the
   * same index.
   */
  public String reAddGUI(P gui, int position) {
    if (gui == null) {
      return "";
    }
    String cmdLabel = gui.getInvokerLabel();

    // Wenn es das uebergebene GUI-Plugin schon gibt:
    if (guiPlugins.contains(gui)) {
      // A GUI already in the list is not added twice; the caller still gets its label.
      return cmdLabel;
    }

    // The array returned here is stored at the plugin's index and handed back by removeGUI.
    ActionListener[] als = gui.setActionListener4Exit(getGUIPluginActionListeners());

    // Aktualisierung der GUI-Liste und der Listener-Liste:
    if (gui.getKernel() != miniKernel) {
      gui.setKernel(miniKernel);
    }
    // The content pane's name is "true" while it is shown as a tab and null after removeGUI.
    gui.getContentPane().setName("true");
    if (position >= 0 && position < guiPlugins.size()) {
      guiPlugins.add(position, gui);
      guiListeners.add(position, als);
      guiContainer.insertTab(cmdLabel, gui.getInvokerIcon(),
        gui.getContentPane(), gui.getInvokerToolTipText(),
        position);
    } else {
      guiPlugins.add(gui);
      guiListeners.add(als);
      guiContainer.addTab(cmdLabel, gui.getInvokerIcon(),
        gui.getContentPane(), gui.getInvokerToolTipText());
    }
    // Drops any detached-window record for this label, so later calls treat the GUI as embedded
    // again.
    removedReferences.remove(cmdLabel);
    return cmdLabel;
  }

  //
  // Methoden fuer Managen mehrerer GUIs
  //
  // eine bestimmte GUI loeschen
  public boolean removeGUI(P gui) {
    if (gui == null) {
      return false;
    }
    return removeGUI(guiContainer.indexOfComponent(gui.getContentPane()));
  }

  // eine bestimmte GUI loeschen
  public boolean removeGUI(String cmdName) {
    if (cmdName == null) {
      return false;
    }
    return removeGUI(guiContainer.indexOfTab(cmdName));
  }

  // eine bestimmte GUI an Index Position loeschen
  public boolean removeGUI(int whichGUI) {
    // The index is checked against guiPlugins, which relies on it matching the tab index.
    if (whichGUI < 0 || whichGUI >= guiPlugins.size()) {
      return false;
    }

    // Aktualisierung der GUI-Liste und ActionListener-Liste:
    BPluginGUI gui = guiPlugins.get(whichGUI);
    JScrollPane scrollPane = null;
    try {
      // The plugin's panel must have a JScrollPane as its first child; otherwise the method
      // returns false before the tab is touched.
      scrollPane = (JScrollPane) gui.getPanel().getComponent(0);
    } catch (Exception ex) {
      return false;
    }

    guiContainer.removeTabAt(whichGUI);

    gui.getContentPane().setName(null);
    // addTab took the content pane out of the plugin's own scroll pane, and a Swing component has
    // one parent, so it is put back here.
    scrollPane.setViewportView(gui.getContentPane());
    guiPlugins.remove(whichGUI);
    // Hands the plugin the listener array stored when it was added.
    gui.setActionListener4Exit(guiListeners.remove(whichGUI));

    return true;
  }

  public boolean isGUIEnabled(BPluginGUI gui) {
    if (gui == null) {
      return false;
    }
    return isGUIEnabled(gui.getInvokerLabel());
  }

  public boolean setGUIEnabled(BPluginGUI gui, boolean enable) {
    if (gui == null) {
      return false;
    }
    return setGUIEnabled(gui.getInvokerLabel(), enable);
  }

  public boolean isGUIEnabled(String cmdName) {
    // A detached GUI counts as enabled.
    if (isGUIRemoved(cmdName)) {
      return true;
    }
    int whichGUI = guiContainer.indexOfTab(cmdName);
    if (whichGUI < 0) {
      return false;
    }
    return guiContainer.isEnabledAt(whichGUI);
  }

  public boolean setGUIEnabled(final String cmdName, final boolean enable) {
    // Disabling a detached GUI closes its window, whose close handlers re-add the tab; the tab is
    // then disabled in a task queued on the event thread. Enabling a detached GUI changes nothing
    // and returns true.
    if (isGUIRemoved(cmdName)) {
      if (!enable) {
        if (!disposeNewWindow(cmdName)) {
          return false;
        }

        Runnable t = new Runnable() {
          public void run() {
            int whichGUI = guiContainer.indexOfTab(cmdName);
            guiContainer.setEnabledAt(whichGUI, enable);
          }
        };
        SwingUtilities.invokeLater(t);
      }

      return true;
    }

    int whichGUI = guiContainer.indexOfTab(cmdName);
    if (whichGUI < 0) {
      return false;
    }
    guiContainer.setEnabledAt(whichGUI, enable);
    return true;
  }

  public boolean embeddedGUI2Front(String cmdName) {
    if (cmdName == null) {
      return false;
    }
    // A detached GUI is brought forward through its window instead of a tab.
    if (isGUIRemoved(cmdName)) {
      return swappedGUI2Front(cmdName);
    } else {
      return embeddedGUI2Front(guiContainer.indexOfTab(cmdName));
    }
  }

  public boolean embeddedGUI2Front(P gui) {
    if (gui == null) {
      return false;
    }

    String cmdName = gui.getInvokerLabel();
    if (isGUIRemoved(cmdName)) {
      return swappedGUI2Front(cmdName);
    } else {
      return embeddedGUI2Front(guiContainer.indexOfComponent(gui.getContentPane()));
    }
  }

  public boolean embeddedGUI2Front(final int paneNr) {
    if (paneNr < 0 || paneNr >= guiContainer.getTabCount()) {
      return false;
    }
    // Tab selection is queued on the event thread, while pushFrontGUI runs at once.
    Runnable t = new Runnable() {
      public void run() {
        guiContainer.setSelectedIndex(paneNr);
      }
    };
    SwingUtilities.invokeLater(t);
    P plugin = guiPlugins.get(paneNr);
    pushFrontGUI(plugin);
    return true;
  }

  private boolean swappedGUI2Front(String cmdName) {
    // The record is a JFrame in standalone mode and a BSelectWindowCE otherwise; a type that does
    // not match the mode ends in the ClassCastException branch and false.
    Object x = removedReferences.get(cmdName);
    if (x == null) {
      return false;
    }
    try {
      if (isStandAlone()) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            ((JFrame) x).setVisible(true);
          }
        });
        return true;
      } else {
        BSelectWindowCE cmd = (BSelectWindowCE) x;

        Object plugin = cmd.getSource();
        if (!(plugin instanceof BPluginGUI)) {
          return false;
        }
        P gui = (P) plugin;

        // Dispatches the select command saved by openInNewWindow again.
        dispatchEvent(cmd);
        pushFrontGUI(gui);
        return true;
      }
    } catch (ClassCastException ex) {
      return false;
    }
  }

  protected boolean isGUIEmbedded(String cmd) {
    if (cmd == null) {
      return false;
    }
    int whichTab = guiContainer.indexOfTab(cmd);
    // Embedded means a tab with this title exists.
    return 0 <= whichTab;
  }

  private JPopupMenu getTabContext(final int paneNr) {
    JMenuItem item = new JMenuItem();
    // Title and index are fixed when the menu is built; the menu item later detaches whatever sits
    // at that index.
    final String tabTitle = guiContainer.getTitleAt(paneNr);
    item.setText("open tab '" + tabTitle + "' in new window");
    item.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openInNewWindow(paneNr, tabTitle);
      }
    });

    JPopupMenu pop = new JPopupMenu();
    pop.add(item);
    return pop;
  }

  /**
   * Closes the window recorded for the label: a JFrame is disposed, otherwise a BCloseWindowCE is
   * built from the saved select command's source and content.
   */
  private boolean disposeNewWindow(String cmdName) {
    Object x = removedReferences.get(cmdName);
    if (x == null) {
      return false;
    }
    try {
      if (isStandAlone()) {
        ((JFrame) x).dispose();
      } else {
        BSelectWindowCE cmd = (BSelectWindowCE) x;
        dispatchEvent(new BCloseWindowCE(cmd.getSource(), cmd.getWindowContent()));
      }
      return true;
    } catch (ClassCastException ex) {
      return false;
    }
  }

  private void openInNewWindow(int paneNr, String tabTitle) {
    final BPluginGUI gui = guiPlugins.get(paneNr);
    final String title = guiContainer.getTitleAt(paneNr);

    // With the scroll-pane export the whole plugin panel moves to the window; otherwise only the
    // content pane moves, and reIntegrate puts it back into the plugin's scroll pane on close.
    final boolean reIntegrate = !isExportGUIWithScrollPane();
    final JPanel content = isExportGUIWithScrollPane() ? gui.getPanel() : gui.getContentPane();

    // removeGUI must succeed first; it also detaches the content pane from the tabbed pane so the
    // window can take it.
    if (!removeGUI(paneNr)) {
      return;
    }
    if (isStandAlone()) {
      final JFrame newWin = new JFrame(tabTitle);
      newWin.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      // Both windowClosing and windowClosed re-add the GUI; on the second call reAddGUI finds it
      // already listed and returns early.
      newWin.addWindowListener(new WindowAdapter() {

        public void windowClosing(WindowEvent e) {
          if (reIntegrate) {
            try {
              ((JScrollPane) gui.getPanel().getComponent(0)).setViewportView(gui.getContentPane());
            } catch (Exception ex) {
            }
          }
          reAddGUI((P) gui, paneNr);
        }

        public void windowClosed(WindowEvent e) {
          if (reIntegrate) {
            try {
              ((JScrollPane) gui.getPanel().getComponent(0)).setViewportView(gui.getContentPane());
            } catch (Exception ex) {
            }
          }
          reAddGUI((P) gui, paneNr);
        }
      });
      newWin.setSize(content.getSize());
      newWin.getContentPane().add(content);
      newWin.setVisible(true);
      // Keyed by the tab title, which reAddGUI removes from removedReferences when the GUI
      // returns.
      removedReferences.put(title, newWin);
    } else {

      if (gui.getKernel() == null) {
        gui.setKernel(miniKernel);
      }

      BAddWindowCE cmd = new BAddWindowCE(gui, content, tabTitle);
      cmd.addWindowListener(new BCmdWindowListener4InternalGUI((P) gui, paneNr, reIntegrate));
      cmd.setClosable(true);
      cmd.setCloseAction(BAddWindowCE.kDisposeOnClose);

      try {
        // If nothing has focus yet, owner is null and the NullPointerException is swallowed, so
        // focus is simply not moved.
        Component owner = BWindowManager.getFocusOwner();
        Container focusRoot = owner.getFocusCycleRootAncestor();
        FocusTraversalPolicy policy = content.getFocusTraversalPolicy();
        if (policy != null) {
          policy.getDefaultComponent(content).requestFocus();
        }
      } catch (NullPointerException ex) {
        // owner ist haeufig null, wenn noch keine Componente fokussiert ist
      }

      dispatchEvent(cmd);
      BSelectWindowCE selectcmd;
      // The select command is kept so swappedGUI2Front can re-dispatch it and disposeNewWindow can
      // build the close command from it.
      selectcmd = new BSelectWindowCE(gui, content);
      removedReferences.put(title, selectcmd);
    }
  }

  /**
   * Window listener for the internal-window mode; it does what the JFrame listener does and then
   * unloads the plugin.
   */
  private class BCmdWindowListener4InternalGUI extends BWindowAdapter {

    P gui = null;
    int paneNr = -1;
    boolean reIntegrate = false;

    public BCmdWindowListener4InternalGUI(P plugin) {
      gui = plugin;
    }

    public BCmdWindowListener4InternalGUI(P plugin, int paneNr) {
      gui = plugin;
      this.paneNr = paneNr;
    }

    public BCmdWindowListener4InternalGUI(P plugin, int paneNr, boolean reIntegrate) {
      gui = plugin;
      this.paneNr = paneNr;
      this.reIntegrate = reIntegrate;
    }

    public void windowClosed(BWindowEvent e) {
      if (reIntegrate) {
        try {
          ((JScrollPane) gui.getPanel().getComponent(0)).setViewportView(gui.getContentPane());
        } catch (Exception ex) {
        }
      }
      reAddGUI(gui, paneNr);
      // unload runs after the GUI is back in the tab list.
      gui.unload();
    }
  }

  @Override
  protected void doDialect() {
    super.doDialect();
    // After a dialect change, titles and tool tips are read again from the plugins; this needs
    // guiPlugins in tab order.
    for (int i = 0; i < guiContainer.getTabCount(); i++) {
      BPluginGUI plugin = guiPlugins.get(i);
      guiContainer.setTitleAt(i, plugin.getInvokerLabel());
      guiContainer.setToolTipTextAt(i, plugin.getInvokerToolTipText());

    }
  }

  @Override
  public JPanel getPanel() {
    return mainPanel;
  }

  @Override
  public JPanel getContentPane() {
    return contentPane;

  }

  @Override
  protected boolean localProcessedEvent(Object sender, BCommandEvent cmd) {
    // Only commands sent by a plugin GUI are handled here; anything else returns false.
    if (!(sender instanceof BPluginGUI)) {
      return false;
    }
    BPluginGUI myGUI = (BPluginGUI) sender;
    // Select and add commands show the container's window when not standalone and then bring the
    // sender's tab or window to the front.
    if ((cmd instanceof BSelectWindowCE) || (cmd instanceof BAddWindowCE)) {
      if (!isStandAlone()) {
        showWindow();
      }
      embeddedGUI2Front((P) myGUI);
      return true;
    } else if (cmd instanceof BCloseWindowCE) {
      disposeNewWindow(myGUI.getInvokerLabel());
      return true;
    }
    return false;
  }

}
