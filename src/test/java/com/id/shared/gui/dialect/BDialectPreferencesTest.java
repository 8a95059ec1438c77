package com.id.shared.gui.dialect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.gui.windowmanager.BWindowManager;
import com.id.shared.kernel.BKernel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J5: Edit > Preferences opens the preferences window; its Dialect tab switches the language, the
 * texts change, and OK saves the choice in dialect.cfg, which the next start reads.
 */
class BDialectPreferencesTest {

  @TempDir
  Path home;

  private final Locale oldLocale = Locale.getDefault();
  private final String oldHome = System.getProperty("user.home");
  private final File cfg = new File(BDialect.kPreferencesFile);

  @AfterEach
  void restore() throws Exception {
    cfg.delete();
    Locale.setDefault(oldLocale);
    System.setProperty("user.home", oldHome);
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }

  @Test
  void dialectTabSwitchesTheLanguageAndSavesIt() throws Exception {
    System.setProperty("user.home", home.toString());
    cfg.delete();
    Locale.setDefault(Locale.ENGLISH);
    BKernel kernel = new BKernel(new String[] {BDialect.class.getName()}, "J5");
    kernel.boot();

    JMenuItem prefsItem = waitFor(() -> item(menu("Edit"), "Preferences"));
    SwingUtilities.invokeLater(prefsItem::doClick);
    JTabbedPane tabs = waitFor(() -> find(JTabbedPane.class, t -> t.isShowing() && t.indexOfTab("Dialect") >= 0));
    Container dialectTab = (Container) tabs.getComponentAt(tabs.indexOfTab("Dialect"));
    JList list = onEdt(() -> find(dialectTab, JList.class, l -> true));
    BDialectPreferences pane = (BDialectPreferences) dialectTab;

    onEdt(() -> {
      for (int i = 0; i < list.getModel().getSize(); i++) {
        if (((BLocale) list.getModel().getElementAt(i)).getLocale().getLanguage().equals("de")) {
          list.setSelectedIndex(i);
        }
      }
      return null;
    });
    // the sample speaks the chosen language before anything is applied
    assertEquals("So spricht das Programm Deutsch.", onEdt(() -> pane.sampleTextArea.getText()));
    assertEquals(Locale.ENGLISH, Locale.getDefault());

    JButton ok = onEdt(() -> find(SwingUtilities.getWindowAncestor(tabs), JButton.class, b -> "OK".equals(b.getText())));
    SwingUtilities.invokeLater(ok::doClick);

    waitFor(() -> item(menu("Bearbeiten"), "Einstellungen"));
    assertEquals(Locale.GERMAN, Locale.getDefault());
    assertEquals("Dialekt", onEdt(() -> tabs.getTitleAt(tabs.indexOfComponent(dialectTab))));
    assertEquals("Dialekt", onEdt(() -> pane.dialectLabel.getText()));
    assertEquals("\u00dcbernehmen", onEdt(() -> pane.applyButton.getText()));
    assertTrue(Files.readString(cfg.toPath()).contains("locale=de"));

    // next start: the saved language replaces the default
    Locale.setDefault(Locale.ENGLISH);
    BDialect.doLoad();
    assertEquals(Locale.GERMAN, Locale.getDefault());
    assertEquals("Dialekt", BDialect.getString(BDialect.class, "dialect"));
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

  private static <T extends Component> T find(Class<T> type, java.util.function.Predicate<T> p) {
    for (Window w : Window.getWindows()) {
      T found = find(w, type, p);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static <T extends Component> T find(Component c, Class<T> type, java.util.function.Predicate<T> p) {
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
    AtomicReference<Exception> error = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(c.call());
      } catch (Exception e) {
        error.set(e);
      }
    });
    if (error.get() != null) {
      throw error.get();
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
