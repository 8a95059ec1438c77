/*
 * Checks the help window's rules on the event thread without booting the desktop. A
 * BHelpViewpane's history list, index and back and forward buttons are followed as pages are
 * opened and revisited. BFindTab's findContains and findSimilar are checked on whole words and
 * parts of words. A search is also run over a module page that holds an umlaut.
 */
package com.id.shared.gui.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The rules the help window rests on: the page history of the viewpane and the word matching of
 * the find tab.
 */
class BHelpRulesTest {

  /**
   * Resolves a page from the preferences help resources on the class path.
   */
  private static URL page(String name) {
    return BHelpRulesTest.class.getResource("/com/id/shared/gui/prefs/help/" + name);
  }

  @Test
  void openingAPageAfterGoingBackDropsTheForwardPages() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      BHelpManager manager = new BHelpManager(null);
      BHelpViewpane view = new BHelpViewpane(manager);
      view.setHelpPage(page("prefs.html"));
      view.setHelpPage(page("prefs_dialect.html"));
      assertTrue(view.backButton.isEnabled());
      assertFalse(view.forwardButton.isEnabled());

      // From index 1 the first back goes to index 0; there the back button is disabled, so the
      // second doClick fires nothing and the index stays 0.
      view.backButton.doClick();
      view.backButton.doClick();
      assertEquals(0, view.historyListIndex);
      assertFalse(view.backButton.isEnabled());
      assertTrue(view.forwardButton.isEnabled());

      // Opening a page at index 0 drops the forward page: the history becomes prefs.html and
      // prefs_colour.html, size 2.
      view.setHelpPage(page("prefs_colour.html"));
      assertEquals(2, view.historyList.size());
      assertEquals(page("prefs_colour.html"), view.historyList.get(1));
      assertFalse(view.forwardButton.isEnabled());
      view.backButton.doClick();
      view.forwardButton.doClick();
      assertEquals(1, view.historyListIndex);
      assertFalse(view.forwardButton.isEnabled());
    });
  }

  @Test
  void findMatchesWholeWordsOrParts() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      BFindTab find = new BFindTab(new BHelpManager(null));
      // findContains ignores case and wants the whole word: "FILE." matches "file" despite the
      // dot, while "fil", the word inside "profiles" and the empty string do not match.
      assertTrue(find.findContains("Open the FILE.", "file"));
      assertFalse(find.findContains("Open the file.", "fil"));
      assertFalse(find.findContains("profiles", "file"));
      assertFalse(find.findContains("Open the file.", ""));
      // findSimilar matches inside a word, ignoring case: "profiles" holds "file", but not
      // "filed".
      assertTrue(find.findSimilar("Open the profiles", "FILE"));
      assertFalse(find.findSimilar("Open the profiles", "filed"));
    });
  }

  @Test
  void findReadsPagesWithUmlauts() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      BHelpManager manager = new BHelpManager(null);
      BHelpTreeModel module = new BHelpTreeModel("Sprache");
      module.addHelpItem(null, new BHelpItem("Sprache", "/com/id/shared/gui/help/sprache.html"));
      manager.addHelpModule(module);
      BFindTab find = new BFindTab(manager);
      for (String word : new String[] {"\u00dcbersetzung", "Sprachwahl"}) { // the second search reads the cached length
        find.searchItem.setText(word);
        find.searchButton.doClick();
        // Each word must find exactly the one page, the first one with its umlaut decoded intact.
        assertEquals(1, find.listModel.getSize(), word);
      }
    });
  }
}
