/*
 * Drives the font window on the booted desktop, from opening it to reading the stored result back.
 * It opens the window through the first item of the Settings menu, sets the menu font's size to 14
 * and its style through the combo whose second item is "Fett", then confirms with OK. It then
 * reads the user's properties file from disk and checks the stored size and style. Last, it clears
 * the in-memory user properties and reloads the font manager, as at the next start.
 */
package com.id.shared.gui.font;

import static com.id.shared.gui.BootedDesktop.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.UserProperties;
import com.id.shared.app.font.FontManager;
import com.id.shared.gui.dialect.BDialect;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/**
 * Administration > Settings > Fonts opens the font window; the font chosen there is stored in
 * the user properties and read from them at the next start.
 */
class FontSelectionGUITest {

  /**
   * Searches every open window for a showing FontSelectionPanel and returns the first found, or
   * null while none is shown yet, so waitFor can poll it until the window appears.
   */
  private static FontSelectionPanel shownPanel() {
    for (Window w : Window.getWindows()) {
      List<FontSelectionPanel> found = find(w, FontSelectionPanel.class, Component::isShowing);
      if (!found.isEmpty()) {
        return found.get(0);
      }
    }
    return null;
  }

  @Test
  void chosenFontIsStoredInTheUserPropertiesAndUsedAtTheNextStart() throws Exception {
    start();
    onEdt(() -> {
      JMenu settings = (JMenu) menuItem(BDialect.getString(FontSelectionGUI.class, "administration"),
          BDialect.getString(FontSelectionGUI.class, "settings"));
      settings.getItem(0).doClick();
    });
    waitFor(() -> shownPanel() != null, "the font window");
    FontSelectionPanel panel = onEdt(() -> shownPanel());
    onEdt(() -> {
      // the first selector is the one of the menus
      FontSelector menuFont = (FontSelector) panel.getComponent(0);
      // The first spinner inside the menu font's selector is the size; 14 must come back as the
      // stored string "14".
      find(menuFont, JSpinner.class, s -> true).get(0).setValue(14);
      // The style combo is recognised by its second item, so selecting index 1 must store
      // Font.BOLD, as asserted below.
      find(menuFont, JComboBox.class, c -> "Fett".equals(c.getItemAt(1))).get(0).setSelectedIndex(1);
      // OK is looked up in the panel's parent, where the window keeps its buttons beside the
      // panel.
      find(panel.getParent(), JButton.class, b -> "OK".equals(b.getText())).get(0).doClick();
    });
    waitFor(() -> !panel.isShowing(), "the font window to close");

    Properties stored = new Properties();
    // The file name is the home directory, the login name and ".properties"; reading it directly
    // checks what was written to disk rather than what UserProperties holds in memory.
    try (InputStream in = Files.newInputStream(
        Paths.get(UserProperties.getHomeDir() + UserProperties.getLoginName() + ".properties"))) {
      stored.load(in);
    }
    assertEquals("14", stored.getProperty("MenuFont_size"));
    assertEquals(String.valueOf(Font.BOLD), stored.getProperty("MenuFont_style"));

    // next start: the settings are read from the file again
    UserProperties.current().clear();
    // With the in-memory user properties cleared just before, reloading stands in for the next
    // start.
    FontManager.current().loadProperties();
    assertEquals(14, FontManager.current().getMenuFont().getSize());
    assertTrue(FontManager.current().getMenuFont().isBold());
  }
}
