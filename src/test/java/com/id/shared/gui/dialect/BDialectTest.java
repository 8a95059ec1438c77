package com.id.shared.gui.dialect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.id.shared.gui.prefs.BPrefs;
import com.id.shared.kernel.BKernel;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Where BDialect finds a text: the package's screentext, else globaltext, else the marker.
 */
class BDialectTest {

  private final Locale oldLocale = Locale.getDefault();

  @BeforeEach
  void english() {
    Locale.setDefault(Locale.ENGLISH);
  }

  @AfterEach
  void restore() {
    Locale.setDefault(oldLocale);
  }

  @Test
  void screentextThenGlobaltextThenMarker() {
    assertEquals("Preferences", BDialect.getString(BPrefs.class, "windowname"));
    // not in the prefs texts: the global one
    assertEquals("Edit", BDialect.getString(BPrefs.class, "edit"));
    // a package without texts
    assertEquals("Cancel", BDialect.getString(BKernel.class, "cancel"));
    assertEquals("Cancel", new BString("cancel").toString());
    assertEquals(BDialect.MISSING_PROPERTY_MARKER + "nosuchkey", BDialect.getString(BPrefs.class, "nosuchkey"));
    assertEquals(BDialect.MISSING_PROPERTY_MARKER + "nosuchkey", BDialect.getString("nosuchkey"));
  }

  @Test
  void forcedLocaleLeavesTheDefault() {
    assertEquals("Dialekt", BDialect.getString(BDialect.class, "dialect", Locale.GERMAN, (Object[]) null));
    assertEquals("Abbrechen", BDialect.getString(BPrefs.class, "cancel", Locale.GERMAN, (Object[]) null));
    assertEquals(Locale.ENGLISH, Locale.getDefault());
    // a BString follows the default locale each time it is shown
    BString title = new BString(BPrefs.class, "windowname");
    assertEquals("Preferences", title.toString());
    Locale.setDefault(Locale.GERMAN);
    assertEquals("Einstellungen", title.toString());
  }
}
