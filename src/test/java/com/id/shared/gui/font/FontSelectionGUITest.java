package com.id.shared.gui.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.UserProperties;
import com.id.shared.app.font.FontManager;
import com.id.shared.gui.windowmanager.BWindowManager;
import com.id.shared.kernel.BKernel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J8: Administration > Settings > Fonts opens the font window; the font chosen there is stored in
 * the user properties and read from them at the next start.
 */
class FontSelectionGUITest {

  @TempDir
  Path home;

  private final Locale oldLocale = Locale.getDefault();
  private final String oldHome = System.getProperty("user.home");

  @AfterEach
  void restore() throws Exception {
    Locale.setDefault(oldLocale);
    System.setProperty("user.home", oldHome);
    UserProperties.current().clear();
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }

  @Test
  void chosenFontIsStoredInTheUserPropertiesAndUsedAtTheNextStart() throws Exception {
    System.setProperty("user.home", home.toString());
    UserProperties.current().clear();
    Locale.setDefault(Locale.ENGLISH);
    BKernel kernel = new BKernel(new String[] {FontSelectionGUI.class.getName()}, "J8");
    kernel.boot();

    JMenuItem fonts = waitFor(() -> item((JMenu) item(menu("Administration"), "Settings"), "Fonts"));
    SwingUtilities.invokeLater(fonts::doClick);
    FontSelectionPanel panel = waitFor(() -> find(FontSelectionPanel.class, Component::isShowing));
    onEdt(() -> {
      // the first selector is the one of the menus
      FontSelector menuFont = (FontSelector) panel.getComponent(0);
      find(menuFont, JSpinner.class, s -> true).setValue(14);
      JComboBox style = find(menuFont, JComboBox.class, c -> "Fett".equals(c.getItemAt(1)));
      style.setSelectedIndex(1);
      find(panel.getParent(), JButton.class, b -> "OK".equals(b.getText())).doClick();
      return null;
    });
    waitFor(() -> panel.isShowing() ? null : "");

    Properties stored = new Properties();
    try (InputStream in = Files.newInputStream(home.resolve(System.getProperty("user.name") + ".properties"))) {
      stored.load(in);
    }
    assertEquals("14", stored.getProperty("MenuFont_size"));
    assertEquals(String.valueOf(Font.BOLD), stored.getProperty("MenuFont_style"));

    // next start: the settings are read from the file again
    UserProperties.current().clear();
    FontManager.current().loadProperties();
    assertEquals(14, FontManager.current().getMenuFont().getSize());
    assertTrue(FontManager.current().getMenuFont().isBold());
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
