package com.id.shared.gui.help;

import static com.id.shared.gui.BootedDesktop.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.FileProperties;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.misc.SystemInfoPanel;
import com.id.shared.gui.windowmanager.BWindowManager;

import java.awt.Window;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The help button opens the help window with contents, index and find over the pages the
 * plugins register (the preferences pages); Help > About shows the version panel with the server
 * version from VersionManager and the system info tab.
 */
class BHelpTest {

  private static <T extends java.awt.Component> T shown(Class<T> type) {
    for (Window w : Window.getWindows()) {
      List<T> found = find(w, type, java.awt.Component::isShowing);
      if (!found.isEmpty()) {
        return found.get(0);
      }
    }
    return null;
  }

  @Test
  void helpWindowShowsContentsIndexAndFind() throws Exception {
    start();
    String tip = BDialect.getString(BHelp.class, "help");
    onEdt(() -> find(BWindowManager.getMainFrame(), JButton.class, b -> tip.equals(b.getToolTipText())).get(0).doClick());
    waitFor(() -> shown(BHelpScreen.class) != null, "the help window");
    BHelpScreen screen = onEdt(() -> shown(BHelpScreen.class));

    // contents: the preferences module with its pages; a chosen page is displayed
    onEdt(() -> {
      DefaultTreeModel model = screen.tabs.helpManager.getModel();
      DefaultMutableTreeNode module = (DefaultMutableTreeNode) model.getChild(model.getRoot(), 0);
      assertEquals("Preferences", module.getUserObject());
      DefaultMutableTreeNode page = (DefaultMutableTreeNode) module.getChildAt(4);
      assertEquals("Setting Dialect Preferences", page.toString());
      screen.tabs.contentTab.helpTree.setSelectionPath(new TreePath(page.getPath()));
      assertTrue(screen.displayButton.isEnabled());
      screen.displayButton.doClick();
    });
    waitFor(() -> screen.view.viewpane.getText().contains("sample text"), "the dialect page");

    // index: the pages sorted by name; typing selects the first that starts with the text
    BIndexTab index = screen.tabs.indexTab;
    waitFor(() -> index.itemListModel.getSize() == 5, "the index");
    onEdt(() -> {
      assertEquals("Preferences", index.itemListModel.get(0).toString());
      assertEquals("Setting Colour Preferences", index.itemListModel.get(1).toString());
      index.searchField.setText("setting m");
      assertEquals("Setting Messaging System Preferences", index.itemList.getSelectedValue().toString());
    });

    // find: the pages holding the whole word
    BFindTab find = screen.tabs.findTab;
    onEdt(() -> {
      find.containBox.setSelectedIndex(BFindTab.kContain);
      find.searchItem.setText("Sample");
      find.searchButton.doClick();
      assertEquals(1, find.listModel.getSize());
      assertEquals("Setting Dialect Preferences", find.listModel.get(0).toString());
    });
    // the status is set through invokeLater
    waitFor(() -> find.statusLabel.getText().equals(BDialect.getString(BFindTab.class, "statuscomplete") + 1),
        "the count of pages found");

    onEdt(() -> screen.closeButton.doClick());
    waitFor(() -> !screen.isShowing(), "the help window to close");
  }

  @Test
  void aboutShowsTheServerVersionAndSystemInfo() throws Exception {
    start();
    // the server's version, which the server stand-in of modules.conf registers at boot
    String label = "Diacos Server: " + FileProperties.current().getProperty("DiacosServerVersion");
    onEdt(() -> menuItem(BDialect.getString(BHelp.class, "menuName"), BDialect.getString(BHelp.class, "about")).doClick());
    waitFor(() -> shown(BAboutPanel.class) != null, "the about window");
    BAboutPanel panel = onEdt(() -> shown(BAboutPanel.class));
    onEdt(() -> {
      assertEquals(BDialect.getString(BAboutPanel.class, "diacos"), panel.aboutPane.getTitleAt(0));
      assertEquals(BDialect.getString(BAboutPanel.class, "systeminfo"), panel.aboutPane.getTitleAt(2));
      assertTrue(panel.aboutPane.getComponentAt(2) instanceof SystemInfoPanel);
      assertFalse(find(panel.aboutPanel, JLabel.class, l -> label.equals(l.getText())).isEmpty());
      assertTrue(find(panel.sysinfo, JTable.class, t -> true).get(0).getRowCount() > 1);
      panel.okButton.doClick();
    });
    waitFor(() -> !panel.isShowing(), "the about window to close");
  }
}
