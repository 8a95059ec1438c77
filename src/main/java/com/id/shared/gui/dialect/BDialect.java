package com.id.shared.gui.dialect;

import com.id.shared.BStringList;
import com.id.shared.DuplicateStringException;
import com.id.shared.Utils;
import com.id.shared.debug.Debug;
import com.id.shared.gui.dialect.event.BDialectChangeCE;
import com.id.shared.gui.prefs.event.BAddPrefsCE;
import com.id.shared.gui.prefs.event.BUpdatePrefsCE;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;
import com.id.shared.kernel.event.BBootCE;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class performs the dialect nationalisation of text in code.
 *
 * All textual types such as text fields, button labels etc. in the GUI belonging
 * to the class objects are replaced with
 * text fetched from corresponding .properties files. The associated common properties file (globaltext.properties)
 * gets its say in the end. All textual control call such as setText("sometext") or
 * setter("anothertext") are replaced with a getString call like
 * setText(BDialect.getString(this.getclass(), "some_mnemonic_key")) ..well you get the idea...
 * The "key" is intended as a mnemonic but is not a requirement. As in the
 * above example, "some_mnemonic_key" could just as well have been set to "sometext"
 *
 * The properties file is looked up as follows:
 * The package of the class is
 * inspected and ("screentext.properties") file found at that location. This is
 * read in and used as the reference set for locating the text for the instance
 * of that class and, if found here, is used instead of the global set from
 * globaltext.properties
 *
 * The structure of a screentext.properties file is as follows
 * <pre>
 * labels=Labels
 *   tooltip=ToolTip
 * &#064preferences
 * preferences=Preferences
 *   messages=Messages
 *   relative.date.separator.before.today=Day
 *   relative.date.separator.before.today.english=Day
 *   relative.date.separator.today=Today
 *   relative.date.separator.yesterday=yesterday
 *   returnbox=Return Box
 *   serveraddress=Server Address
 *   serverport=Server Port
 * </pre>
 * The screentext that goes with the application is stored in the globaltext.properties
 * file in the same directory as this class,as is required, else it cannot be found.
 */
public class BDialect extends BPlugin {

  /**
   * Prefix put before a key whose text is found in neither the class's screentext nor globaltext,
   * e.g. key "apply" gives "UV: apply".
   */
  public static final String MISSING_PROPERTY_MARKER = "UV: ";
  /**
   * Cache of loaded bundles keyed by name plus locale string: "globaltext" + "en_GB" for the
   * global text, the Class's toString (e.g. "class com.id.app.Foo") + "en_GB" for class text, so
   * the two kinds never collide. Cleared only on a real locale change.
   */
  static Hashtable resourceBundles;

  static {
    resourceBundles = new Hashtable();
    // Applies the locale saved in dialect.cfg when the class is first loaded, before any text is
    // looked up.
    doLoad();
  }

  public static final String kScreenTextFileName = "screentext";
  protected static final String kResourceExtension = ".properties";
  public static final String kGlobalTextFileName = "globaltext";

  /**
   * Our configuration file name
   */
  public static final String kPreferencesFile = "./com/id/shared/gui/dialect/dialect.cfg";
  public static final String kSavedLocale = "locale";

  /**
   * Sets up the plugin; nothing to do here.
   */
   @Override
  public void setup(BStringList params) {
  }

  /**
   * While this class is <B>not</B> an object specific dialect translation this is a static method that will look up the correct resource for
   * this object.<br>
   * It is based on the global text and the current locale.
   * @deprecated replaced with getString(Class theClass, String key, Object... args);
   * @param key String The key whose text is to be returned.
   * @param p Object[]  for the format params to insert, these are swapped in per the contents - they are an array in per
   * position.
   * @return String The formatted string for the key and parameters
   */
  @Deprecated
  public String getString(String key, Object p[]) {
    // This deprecated path uses MessageFormat placeholders like {0}, while the varargs overloads
    // use String.format conversions like %s; texts must be written for the path that reads them.
    return formatText(getString(key), p);
  }

  /**
   * Get a string. Note: This function is for cases where the class name is not
   * available. The str is globaltext.properties.
   * @param key String The key whose text is to be returned.
   * @return String The text for this locale or the string "UV: "+key if cannot be found
   */
  public static String getString(String key) {
    // The cast passes a null array rather than a one-element array holding null.
    return getString(key, Locale.getDefault(), (Object[]) null);
  }

  

  /**
   * Looks the key up in the global text for the given locale rather than the default one.
   * @param key - the key (the which resource is our property)
   * @param forceLocale - the locale to ask for.
   * @param params - format parameters, per position.
   * @return String - the property or MISSING_PROPERTY_MARKER + key if it can't be located.
   */
  public static String getString(String key, Locale forceLocale, Object... params) {
    String result = null;
    ResourceBundle bundle = null;

    // Bundles are cached per locale, so repeated lookups skip ResourceBundle.getBundle.
    if (resourceBundles.containsKey("globaltext" + forceLocale.toString())) {
      bundle = (ResourceBundle) resourceBundles.get("globaltext" + forceLocale.toString());
    } else {
      bundle = ResourceBundle.getBundle("com.id.shared.gui.dialect." + kGlobalTextFileName, forceLocale);
      if (bundle != null) {
        resourceBundles.put("globaltext" + forceLocale.toString(), bundle);
      }
    }

    if (bundle != null) {
      try {
        result = bundle.getString(key);
        // String.format runs only when the Utils checks pass on params; e.g. "%d files" with 3
        // gives "3 files".
        if (!Utils.isEmpty(params) && !Utils.isSingleValued(params, null)) {
          result = String.format(forceLocale, result, params);
        }
      } catch (MissingResourceException e) {
        // A key absent from globaltext yields the marker instead of an exception, so callers get
        // displayable text.
        result = MISSING_PROPERTY_MARKER + key;
      }
    }
    return result;
  }

  /**
   * While this is not an object dialect translatoin, as this class has not around for it to look at, this is a static method that will look up the correct resource for
   * this object.<br>
   * It is based on this object's class and the current locale. Looking up the correct resource is done as follows<br>
   * <ul>
   * <li>If a resourcebundle exists for this class then use that</li>
   * <li> otherwise get the name of the package</li>
   * <li> and see if there is a matching package.screentext.properties</li>
   * <li> if not then use globaltext properties</li>
   * </ul>
   * @param obj Object  This class name is used to locate the appropriate screentext.properties file or globaltext for use.
   * @param key String Required. The key whose text is to be returned.
   * @param p Object[]  for the format params to insert, these are swapped in per the contents - they are an array in per
   * position.
   * @return String The formatted string for the key and parameters. Returns "UV: [key]" if the key is unknown.
   * @deprecated Is replaced with getString(Class theClass, String key, Object... args);
   */
  @Deprecated
  public static String getString(Object obj, String key, Object p[]) {
    return formatText(getString(obj, key), p);
  }

  /**
   * While this is not an object dialect translatoin, as this class has not around for it to look at, this is a static method that will look up the correct resource for
   * this object.<br>
   * It is based on this object's class and the current locale. Looking up the correct resource is done as follows<br>
   * <ul>
   * <li>If a resourcebundle exists for this class then use that</li>
   * <li> otherwise get the name of the package</li>
   * <li> and see if there is a matching package.screentext.properties</li>
   * <li> if not then use globaltext properties</li>
   * </ul>
   * @param obj Object This class' name is used to locate the appropriate screentext.properties file or globaltext for use.
   * @param key String The key whose text is to be returned.
   * @return String The text for this locale.
   */
  public static String getString(Object obj, String key) {
    // obj must not be null, as its class is taken before the lookup; for global text use
    // BString(key) or a Class overload with null.
    return getString(obj.getClass(), key, (Object[]) null);
  }

  /**
   * While this is not an object dialect translatoin, as this class has not around for it to look at, this is a static method that will look up the correct resource for
   * this object.<br>
   * It is based on this object's class and the current locale. Looking up the correct resource is done as follows<br>
   * <ul>
   * <li>If a resourcebundle exists for this class then use that</li>
   * <li> otherwise get the name of the package</li>
   * <li> and see if there is a matching package.screentext.properties</li>
   * <li> if not then use globaltext properties</li>
   * </ul>
   * @param theClass Class This class is used to locate the appropriate screentext.properties file or globaltext for use.
   * @param key String The key whose text is to be returned.
   * @return String The text for this locale.
   */
  public static String getString(Class theClass, String key) {
    return getString(theClass, key, Locale.getDefault(), (Object[]) null);
  }

    /**
   * While this is not an object dialect translatoin, as this class has not around for it to look at, this is a static method that will look up the correct resource for
   * this object.<br>
   * It is based on this object's class and the current locale. Looking up the correct resource is done as follows<br>
   * <ul>
   * <li>If a resourcebundle exists for this class then use that</li>
   * <li> otherwise get the name of the package</li>
   * <li> and see if there is a matching package.screentext.properties</li>
   * <li> if not then use globaltext properties</li>
   * </ul>
   * @param theClass Class This class is used to locate the appropriate screentext.properties file or globaltext for use.
   * @param key String The key whose text is to be returned.
   * @param args Object[] The arguments to include in the string.
   * @return String The text for this locale.
   */
  public static String getString(Class theClass, String key, Object ... args) {
    return getString(theClass, key, Locale.getDefault(), args);
  }

  /**
   * While this is not an object dialect translatoin, as this class has not around for it to look at, this is a static method that will look up the correct resource for
   * this object.<br>
   * It is based on this object's class and the given locale. Looking up the correct resource is done as follows<br>
   * <ul>
   * <li>If a resourcebundle exists for this class then use that</li>
   * <li> otherwise get the name of the package</li>
   * <li> and see if there is a matching package.screentext.properties</li>
   * <li> if not then use globaltext properties</li>
   * </ul>
   * @param obj Object - the object for the resource (by class)
   * @param key String - the key (the which resource is our property)
   * @param forceLocale Locale - the locale to ask for.
   * @return String - the property or MISSING_PROPERTY_MARKER + key if it can't be located.
   */
  public static String getString(Object obj, String key, Locale forceLocale) {
    return getString(obj.getClass(), key, forceLocale, (Object[]) null);
  }

  /**
   * Get properties using URL method. This is another method of getting the properties.<br>
   *
   * @param obj whose class is used for loading the properties file.
   * @param packName - for the package name
   * @param forceLocale for knowing the localse. for the properties file.
   * @return ResourceBundle that was gotten from this method.
   */
  protected static ResourceBundle getPropertiesViaURL(Object obj, String packName, Locale forceLocale) {
    return getPropertiesViaURL(obj.getClass(), packName, forceLocale);
  }

  /**
   * Get properties using URL method. This is another method of getting the properties.<br>
   *
   * @param theClass for loading the properties file.
   * @param packName - for the package name
   * @param forceLocale for knowing the localse. for the properties file.
   * @return ResourceBundle that was gotten from this method.
   */
  protected static ResourceBundle getPropertiesViaURL(Class theClass, String packName, Locale forceLocale) {
    // packName keeps its trailing dot, so "com.id.app." becomes "/com/id/app/".
    final String dir = "/" + packName.replace('.', '/');
    Vector names = new Vector();
// Two different bases for file names
    final String base = kScreenTextFileName;
    final String capitalised = kScreenTextFileName.toUpperCase();
    final String extension = kResourceExtension;
    final String capExtn = kResourceExtension.toUpperCase();
    StringBuilder basebuffer;
    StringBuilder capitalbuffer;

    String lang = forceLocale.getLanguage();
    int lsize = lang.length();
    String country = forceLocale.getCountry();
    int csize = country.length();
    String variant = forceLocale.getVariant();
    int vsize = variant.length();
    // For fr_CA the names tried, in order, are screentext_fr.properties, SCREENTEXT_FR.PROPERTIES,
    // screentext_fr_CA.properties, SCREENTEXT_FR_CA.PROPERTIES, then screentext.properties and
    // SCREENTEXT.PROPERTIES; the first that loads wins, so a language-only file is used before a
    // country one.
    int total = lsize + csize + vsize;
    if (total != 0) {
      basebuffer = new StringBuilder(dir + base);
      capitalbuffer = new StringBuilder(dir + capitalised);
      basebuffer.append('_');
      basebuffer.append(lang);
      capitalbuffer.append('_');
      capitalbuffer.append(lang.toUpperCase());
      if (lsize > 0) {
        names.addElement(basebuffer.toString() + extension);
        names.addElement(capitalbuffer.toString() + capExtn);
      }
      // An empty language still leaves its separator, so a country-only US locale gives
      // screentext__US.
      if ((csize + vsize) != 0) {
        basebuffer.append('_');
        basebuffer.append(country);
        capitalbuffer.append('_');
        capitalbuffer.append(country.toUpperCase());
        if (csize > 0) {
          names.addElement(basebuffer.toString() + extension);
          names.addElement(capitalbuffer.toString() + capExtn);
        }
        if (vsize != 0) {
          basebuffer.append('_');
          basebuffer.append(variant);
          capitalbuffer.append('_');
          capitalbuffer.append(variant.toUpperCase());
          names.addElement(basebuffer.toString() + extension);
          names.addElement(capitalbuffer.toString() + capExtn);
        }
      }
    }
// Whatever their differences in name they will be treated identically from now on.
    names.addElement(dir + base + extension);
    names.addElement(dir + capitalised + capExtn);

    PropertyResourceBundle bundle = null;
    int ix;
    InputStream is = null;
    // An absent resource (null URL) or an unreadable one throws and is skipped; once a bundle
    // loads, ix is set to the end to stop the loop.
    for (ix = 0; ix < names.size(); ix++) {
      try {
        URL url = theClass.getResource((String) names.get(ix));
        is = url.openStream();
        bundle = new PropertyResourceBundle(is);
      } catch (Exception e) {
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
          }
          is = null;
        }
      } // No screentext properties file or not readable.
      if (bundle != null) {
        ix = names.size();
      }
    }
    return bundle;
  }

  /**
   * On a dialect change this routine sets the new default locale and announces the change
   */
  protected void doDialectChange() {
    // Acts only when the chosen locale differs from the default, so applying the same choice twice
    // does nothing.
    Locale eNew;
    eNew = preferences.getNewLocale();
    if (!eNew.equals(Locale.getDefault())) {
      // remove all previously loaded resource bundles if locale change
      resourceBundles.clear();
      Locale.setDefault(eNew);
      // Dispatched after setDefault so listeners that redraw text already get the new locale.
      dispatchEvent(new BDialectChangeCE(this));
    }
  }
  /**
   * While this is not an object dialect translatoin, as this class has not around for it to look at, this is a static method that will look up the correct resource for
   * this object.<br>
   * It is based on this object's class and the given locale. Looking up the correct resource is done as follows<br>
   * <ul>
   * <li>If a resourcebundle exists for this class then use that</li>
   * <li> otherwise get the name of the package</li>
   * <li> and see if there is a matching package.screentext.properties</li>
   * <li> if not then use globaltext properties</li>
   * </ul>
   * @param theClass Class - the object for the resource (by class)
   * @param key String - the key (the which resource is our property)
   * @param forceLocale Locale - the locale to ask for.
   * @param params Object[] - if there are any parameters. These are per position in the Object [] array.
   * @return String - the property or MISSING_PROPERTY_MARKER + key if it can't be located.
   */
  public static String getString(Class theClass, String key, Locale forceLocale, Object... params) {
    // A null class, as from BString(key), means a global text lookup.
    if (theClass == null) {
      return getString(key, forceLocale, params);
    }
    String result = null;
    try {
      ResourceBundle bundle = null;

      if (resourceBundles.containsKey(theClass + forceLocale.toString())) {
        bundle = (ResourceBundle) resourceBundles.get(theClass + forceLocale.toString());
      } else {
        String pack;
        String name = theClass.getName();
        int i = name.lastIndexOf('.');
        if (i >= 0) {
          // pack keeps the trailing dot, so com.id.app.Foo gives "com.id.app.screentext" as bundle
          // base name and "com.id.app." for the URL search.
          pack = name.substring(0, i + 1);
        } else {
          // A class in the default package has no dot, so its own name becomes the prefix.
          pack = name;
        }
        String packName = pack;
        pack += kScreenTextFileName;


        try {
          bundle = ResourceBundle.getBundle(pack, forceLocale);

        } catch (MissingResourceException e) {
          // The URL search is the fallback when getBundle fails; if it also finds nothing the
          // exception is rethrown and the outer catch goes to the global text.
          bundle = getPropertiesViaURL(theClass, packName, forceLocale);
          if (bundle == null) {
            throw e; // If we can't find it, then we have to assume that it is not there.
          }
        }
        if (bundle != null) {
          resourceBundles.put(theClass + forceLocale.toString(), bundle);
        }
      }
      if (bundle != null) {
        result = bundle.getString(key);
        if (!Utils.isEmpty(params) && !Utils.isSingleValued(params, null)) {
          result = String.format(forceLocale, result, params);
        }
      }
    } catch (MissingResourceException e) {
      // Reached also when the class bundle exists but lacks the key, so a screentext file needs
      // only the keys it overrides; everything else comes from globaltext.
      result = getString(key,forceLocale,params);
    }
    return result;
  }
  /**
   * Format the given paremeterized text (See {@link java.text.MessageFormat})
   * @deprecated uses the default locale rather than a given one.
   * @param text String - the text to process
   * @param params Object[] - the params to swap in .
   * @return String - The returned text.
   */
  @Deprecated
  public static String formatText(String text, Object[] params) {
    // Uses MessageFormat in the default locale, e.g. "{0} of {1}" with 2 and 5 gives "2 of 5".
    MessageFormat fmt = new MessageFormat(text);
    return fmt.format(params);
  }

  /**
   * Called by the basic event dispatch mechanism. Registers the preferences pane on boot,
   * refreshes it on a dialect change and applies and saves updated preferences.
   */
  @Override
  public void onBCommandEvent(Object source, BCommandEvent e) {
    if (e instanceof BBootCE) {
      // Title and tooltip are BStrings, resolved at each toString, so they follow later locale
      // changes.
      dispatchEvent(new BAddPrefsCE(this, preferences, new BString(this, "dialect"), new BString(this, "tooltip")));
    } else if (e instanceof BDialectChangeCE) {
      // The pane's labels are reread in the new default locale.
      preferences.doDialect();
    } else if (e instanceof BUpdatePrefsCE && ((BUpdatePrefsCE) e).isOk()) {
      // Order matters: doSave writes Locale.getDefault(), so the change must be applied first for
      // the new choice to be saved.
      doDialectChange();
      doSave();
    }
  }

  protected void doSave() {
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(kPreferencesFile);
      Properties props = new Properties();
      // Stored as Locale.toString(), e.g. "fr_CA", the form doLoad splits on '_'.
      props.setProperty(kSavedLocale, Locale.getDefault().toString());
      props.store(fos, "Last used Locale");
    } catch (IOException e) {
      Debug.doPrintln("Locale save error: ", e);
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
        }

      }
    }
  }

  protected static void doLoad() {
    FileInputStream fis = null;
    try {
      // kPreferencesFile is a relative path, resolved against the working directory, not the
      // classpath.
      fis = new FileInputStream(kPreferencesFile);
      Properties props = new Properties();
      if (fis != null) {
        props.load(fis);
        // Parts not present stay "", so "fr" loads as Locale("fr", "", "") and "fr_CA" as
        // Locale("fr", "CA", "").
        String bits[] = {"", "", ""};
        String localestring = (String) props.get(kSavedLocale);
        Debug.doPrintln("Locale read is: " + localestring);
        if (localestring != null) {
          StringTokenizer tok = new StringTokenizer(localestring, "_");
          int i = 0;
          while (tok.hasMoreTokens() && i < bits.length) {
            bits[i++] = tok.nextToken();
          }
          Locale.setDefault(new Locale(bits[0], bits[1], bits[2]));
        }
      }
    } catch (FileNotFoundException e) {
          /* can be ignored. file might not have been saved as yet. */ 
    } catch (IOException e) {
      Debug.doPrintln("Locale load error: ", e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
        }

      }
    }
  }
  /**
   * Built with this plugin, and read by doDialectChange for the chosen locale.
   */
  BDialectPreferences preferences = new BDialectPreferences(this);

  /**
   * Establishes the plugin's dependencies
   * @return BStringList - the list of dependencies.
   */
  @Override
  public BStringList getDependancies() {
    // A fresh list cannot already hold the name, so the duplicate exception is not expected.
    BStringList strings = new BStringList();
    try {
      strings.add("com.id.shared.gui.prefs.BPrefs");
    } catch (DuplicateStringException e) {
    }
    return strings;
  }
}
