/*
 * Drives the booted desktop through the preferences window. chooseLanguage opens the Dialect tab
 * through the localized menu and picks a language by locale, ok presses the localized OK button
 * and waits for the window to close, and saved and menuShown read the outcome back from
 * dialect.cfg and the menu bar. The first test's finally block restores English and removes the
 * file, so later GUI tests sharing the program see English texts.
 */
package com.id.shared.gui.dialect;

import static com.id.shared.gui.BootedDesktop.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.id.shared.gui.prefs.BPrefs;
import com.id.shared.gui.windowmanager.BWindowManager;
import com.id.shared.io.BTextdb;
import com.id.shared.io.BTextdbRecord;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Edit > Preferences opens the preferences window; its Dialect tab switches the language, the
 * texts change, and OK saves the choice in dialect.cfg, which the next start reads.
 */
class BDialectPreferencesTest {

  /**
   * Resolved from BDialect's preferences file name; the test deletes it before and after, so its
   * checks see only what this test wrote.
   */
  private final File cfg = new File(BDialect.kPreferencesFile);

  /**
   * Opens Edit > Preferences, selects the language in the Dialect tab and returns the tab.
   */
  private static BDialectPreferences chooseLanguage(String language) throws Exception {
    // Menu and item are looked up by their text in the current language, so this also works after
    // the program has switched to German.
    onEdt(() -> menuItem(BDialect.getString("edit"), BDialect.getString(BPrefs.class, "preferences")).doClick());
    waitFor(() -> dialectTab() != null, "the preferences window");
    BDialectPreferences tab = onEdt(() -> dialectTab());
    onEdt(() -> {
      for (int i = 0; i < tab.listModel.getSize(); i++) {
        // If no list entry has this language, the selection stays as it was.
        if (((BLocale) tab.listModel.getElementAt(i)).getLocale().getLanguage().equals(language)) {
          tab.dialectList.setSelectedIndex(i);
        }
      }
    });
    return tab;
  }

  private static BDialectPreferences dialectTab() {
    for (Window w : Window.getWindows()) {
      List<BDialectPreferences> tabs = find(w, BDialectPreferences.class, BDialectPreferences::isShowing);
      if (!tabs.isEmpty()) {
        return tabs.get(0);
      }
    }
    return null;
  }

  private static void ok(BDialectPreferences tab) throws Exception {
    // The OK button is found by its localized text within the window that holds the tab.
    onEdt(() -> find(SwingUtilities.getWindowAncestor(tab), JButton.class,
        b -> b.getText().equals(BDialect.getString("ok"))).get(0).doClick());
    waitFor(() -> !tab.isShowing(), "the preferences window to close");
  }

  private boolean saved(String language) throws Exception {
    // A missing file counts as not saved; the check is a substring search for the locale entry.
    return cfg.exists() && Files.readString(cfg.toPath()).contains("locale=" + language);
  }

  private static boolean menuShown(String text) {
    JMenuBar bar = BWindowManager.getMainFrame().getJMenuBar();
    for (int i = 0; i < bar.getMenuCount(); i++) {
      JMenu m = bar.getMenu(i);
      if (m.getText().equals(text)) {
        return true;
      }
    }
    return false;
  }

  @Test
  void dialectTabSwitchesTheLanguageAndSavesIt() throws Exception {
    start();
    Locale before = Locale.getDefault();
    cfg.delete();
    try {
      BDialectPreferences tab = chooseLanguage("de");
      // the sample speaks the chosen language before anything is applied
      assertEquals("So spricht das Programm Deutsch.", onEdt(() -> tab.sampleTextArea.getText()));
      // Selecting only previews the sample; the default locale changes after OK.
      assertEquals(before, Locale.getDefault());
      ok(tab);

      waitFor(() -> menuShown("Bearbeiten"), "the German menus");
      assertEquals(Locale.GERMAN, Locale.getDefault());
      // menuItem fails the test if the German item is missing.
      onEdt(() -> menuItem("Bearbeiten", "Einstellungen"));
      assertEquals("Dialekt", onEdt(() -> tab.dialectLabel.getText()));
      assertEquals("\u00dcbernehmen", onEdt(() -> tab.applyButton.getText()));
      waitFor(() -> saved("de"), "dialect.cfg");

      // next start: the saved language replaces the default
      Locale.setDefault(Locale.ENGLISH);
      // Reading the saved file must set the default back to German, as the next start would.
      BDialect.doLoad();
      assertEquals(Locale.GERMAN, Locale.getDefault());
    } finally {
      // Switching back through the dialog restores English menus and overwrites dialect.cfg before
      // it is deleted.
      ok(chooseLanguage("en"));
      waitFor(() -> menuShown("Edit") && saved("en"), "the English menus");
      Locale.setDefault(before);
      cfg.delete();
    }
  }

  /**
   * The file format dialect.conf is read in: a '#' or an umlaut inside an element survives a write
   * and read, a '#' after the elements still starts a comment.
   */
  @Test
  void textdbRecordReadsBackAsWritten() {
    BTextdbRecord rec = new BTextdbRecord();
    rec.addElement("C# notes");
    rec.addElement("x");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    BTextdb db = new BTextdb();
    db.openFileForWrite(false, out);
    db.addRecord(rec);
    db.close();

    // One line is appended after the written data: its '#' after the elements starts a comment,
    // leaving the bare record text.
    db.openFileForRead(new ByteArrayInputStream((out + "en:::  # English\n").getBytes()));
    BTextdbRecord read = db.getRecord();
    assertEquals(2, read.getCount());
    assertEquals("C# notes", read.getElement(0));
    assertEquals("x", read.getElement(1));
    assertEquals("en:::", db.getRecord().getRecord());
    db.close();

    rec = new BTextdbRecord();
    rec.addElement("M\u00fcller");
    out.reset();
    db.openFileForWrite(false, out);
    db.addRecord(rec);
    db.close();
    db.openFileForRead(new ByteArrayInputStream(out.toByteArray()));
    assertEquals("M\u00fcller", db.getRecord().getElement(0));
    db.close();
  }
}
