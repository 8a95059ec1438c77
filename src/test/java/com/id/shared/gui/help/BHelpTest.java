package com.id.shared.gui.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.app.persist.ProgramVersion;
import com.id.shared.app.system.VersionManager;
import com.id.shared.gui.misc.SystemInfoPanel;
import com.id.shared.gui.prefs.BPrefs;
import com.id.shared.gui.windowmanager.BWindowManager;
import com.id.shared.kernel.BKernel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J6: the help button opens the help window with contents, index and find over the pages the
 * plugins register (here the preferences pages); Help > About shows the version panel with the
 * server version from VersionManager and the system info tab.
 */
class BHelpTest {

  @TempDir
  static Path home;

  private static final Locale oldLocale = Locale.getDefault();
  private static final String oldHome = System.getProperty("user.home");

  @BeforeAll
  static void start() {
    System.setProperty("user.home", home.toString());
    Locale.setDefault(Locale.ENGLISH);
    BKernel kernel = new BKernel(new String[] {BPrefs.class.getName(), BHelp.class.getName()}, "J6");
    kernel.boot();
  }

  @AfterAll
  static void restore() throws Exception {
    Locale.setDefault(oldLocale);
    System.setProperty("user.home", oldHome);
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }

  @Test
  void helpWindowShowsContentsIndexAndFind() throws Exception {
    JButton helpButton = waitFor(() -> find(JButton.class, b -> b.isShowing() && "Help".equals(b.getToolTipText())));
    SwingUtilities.invokeLater(helpButton::doClick);
    BHelpScreen screen = waitFor(() -> find(BHelpScreen.class, Component::isShowing));

    // contents: the preferences module with its pages; a chosen page is displayed
    BContentTab contents = screen.tabs.contentTab;
    DefaultMutableTreeNode page = onEdt(() -> {
      DefaultMutableTreeNode module = (DefaultMutableTreeNode) screen.tabs.helpManager.getModel()
          .getChild(screen.tabs.helpManager.getModel().getRoot(), 0);
      assertEquals("Preferences", module.getUserObject());
      for (int i = 0; i < module.getChildCount(); i++) {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) module.getChildAt(i);
        if (n.toString().equals("Setting Dialect Preferences")) {
          return n;
        }
      }
      return null;
    });
    onEdt(() -> {
      contents.helpTree.setSelectionPath(new TreePath(page.getPath()));
      assertTrue(screen.displayButton.isEnabled());
      screen.displayButton.doClick();
      return null;
    });
    waitFor(() -> screen.view.viewpane.getText().contains("sample text") ? "" : null);

    // index: the pages sorted by name; typing selects the first that starts with the text
    BIndexTab index = screen.tabs.indexTab;
    waitFor(() -> index.itemListModel.getSize() == 5 ? "" : null);
    onEdt(() -> {
      assertEquals("Preferences", index.itemListModel.get(0).toString());
      assertEquals("Setting Colour Preferences", index.itemListModel.get(1).toString());
      index.searchField.setText("setting m");
      assertEquals("Setting Messaging System Preferences", index.itemList.getSelectedValue().toString());
      return null;
    });

    // find: the pages holding the whole word
    BFindTab find = screen.tabs.findTab;
    onEdt(() -> {
      find.containBox.setSelectedIndex(BFindTab.kContain);
      find.searchItem.setText("Sample");
      find.searchButton.doClick();
      assertEquals(1, find.listModel.getSize());
      assertEquals("Setting Dialect Preferences", find.listModel.get(0).toString());
      return null;
    });
    // the status is set through invokeLater
    waitFor(() -> "Pages found: 1".equals(find.statusLabel.getText()) ? "" : null);
  }

  @Test
  void aboutShowsTheServerVersionAndSystemInfo() throws Exception {
    VersionManager vm = new VersionManager();
    vm.open();
    vm.add(new ProgramVersion("DiacosServer", "4.2"));
    try {
      JMenuItem about = waitFor(() -> item(menu("Help"), "About"));
      SwingUtilities.invokeLater(about::doClick);
      BAboutPanel panel = waitFor(() -> find(BAboutPanel.class, Component::isShowing));
      onEdt(() -> {
        assertEquals("Version", panel.aboutPane.getTitleAt(0));
        assertEquals("System information", panel.aboutPane.getTitleAt(2));
        assertTrue(panel.aboutPane.getComponentAt(2) instanceof SystemInfoPanel);
        assertTrue(find(panel.aboutPanel, JLabel.class, l -> "Diacos Server: 4.2".equals(l.getText())) != null);
        assertTrue(find(panel.sysinfo, JTable.class, t -> true).getRowCount() > 1);
        panel.okButton.doClick();
        return null;
      });
      waitFor(() -> panel.isShowing() ? null : "");
    } finally {
      vm.delete("DiacosServer");
      vm.close();
    }
  }

  private static JMenu menu(String text) {
    JMenuBar bar = BWindowManager.getMainFrame().getJMenuBar();
    for (int i = 0; bar != null && i < bar.getMenuCount(); i++) {
      if (text.equals(bar.getMenu(i).getText())) {
        return bar.getMenu(i);
      }
    }
    return null;
  }

  private static JMenuItem item(JMenu menu, String text) {
    for (int i = 0; menu != null && i < menu.getItemCount(); i++) {
      if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
        return menu.getItem(i);
      }
    }
    return null;
  }

  private static <T extends Component> T find(Class<T> type, Predicate<T> p) {
    for (Window w : Window.getWindows()) {
      T found = find(w, type, p);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static <T extends Component> T find(Component c, Class<T> type, Predicate<T> p) {
    if (type.isInstance(c) && p.test(type.cast(c))) {
      return type.cast(c);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type, p);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static <T> T onEdt(Callable<T> c) throws Exception {
    AtomicReference<T> result = new AtomicReference<>();
    AtomicReference<Throwable> error = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(c.call());
      } catch (Throwable e) {
        error.set(e);
      }
    });
    if (error.get() instanceof Exception) {
      throw (Exception) error.get();
    } else if (error.get() != null) {
      throw (Error) error.get();
    }
    return result.get();
  }

  private static <T> T waitFor(Callable<T> c) throws Exception {
    for (int i = 0; i < 200; i++) {
      T t = onEdt(c);
      if (t != null) {
        return t;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("not shown within 10 s");
  }
}
