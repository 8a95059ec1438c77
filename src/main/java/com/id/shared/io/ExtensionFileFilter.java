package com.id.shared.io;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.filechooser.FileSystemView;

/**
 * Simple Dateiendungs-Filter.
 * Erweitert das <code>AbstractFileFilter</code> um die "Date" und "Time" formatierungen und
 * um eine vereinfache Dateifiltersuche. Diese Klasse verwaltet eine Liste von bekannten Dateiendungen,
 * mit der sie festellt <code>boolean FileFilter.accept(File f)</code> ob ein File das Filterkriterium erfuellt oder nicht.
 * <p/>
 * Beispiel:
 * Zum "Einhaengen" in einem JFileChooser.
 * <pre>
 *  ExtensionFileFilter filter = new ExtensionFileFilter("mp3", "MPEG Layer 3 audio file");                              // constructor
 *  filter.addExtension("mpeg");                                                                                         // filter modifications
 *  filter.removeExtension("mpeg");
 *  filter.setDescription("MP3 Audio file");
 *  jFileChooser.setFileFilter(filter);                                                                                  // apply filter to jFileChooser.
 * </pre>
 *
 * @see AbstractFileFilter
 */
public class ExtensionFileFilter extends AbstractFileFilter {

  /**
   * Yields year_month_day with a zero-padded month and day.
   */
  private static final String DATE_FORMAT_FILENAME = "yyyy_MM_dd";
  /**
   * The slashes give three nested path levels: year, then month number plus the month name in the
   * default locale, then day.
   */
  private static final String DATE_FORMAT_FILEPATH = "yyyy/MM_MMMM/dd";
  /**
   * 24-hour hour and minute with no separator, for example 0905.
   */
  private static final String TIME_FORMAT_FILENAME = "HHmm";

  /**
   * Keys are the lowercased extensions used for matching, and values keep the spelling as added.
   * Insertion order fixes the order in the description.
   */
  private final Map<String, String> types;
  private String description = null;
  private String extensionsString = null;
  private boolean extensionsVisible = true;
  /**
   * Created lazily on first use and then shared by all callers.
   */
  private static SimpleDateFormat dateFormatFileName = null;
  private static SimpleDateFormat dateFormatFilePath = null;
  private static SimpleDateFormat timeFormatFileName = null;

  /**
   * Erstellt ein leeres Filter-Objekt.
   */
  public ExtensionFileFilter() {types = new LinkedHashMap<String, String>();}

  /**
   * Erstellt einen Filter fuer die angegebene Dateiendung und mit optionaler Beschreibung.
   *
   * @param extension  Dateierweiterung ohne fuehrenden Punkt (z.B. "gif").
   * @param desciption Bezeichnung des Dateitypen z.B. "GIF Bilder" (optional).
   */
  public ExtensionFileFilter(String extension, String desciption) {
    this();
    if (extension != null) addExtension(extension);
    // Skipping setDescription for null keeps description null. setDescription would store ""
    // instead.
    if (desciption != null) setDescription(desciption);
  }

  /**
   * Prueft ob ein File dem Filter genuegt.
   *
   * @param file File, das geprueft werden soll.
   * @return <code>true</code>, wenn das File dem Filterkriterium genuegt, d.h. die Dateiendung in der Erweiterungsliste gefunden wurde.
   * @see ExtensionFileFilter#accept(String)
   */
  public boolean accept(File file) {
    if (file == null) return false;
    // Directories always pass, so a file chooser can still navigate.
    if (file.isDirectory()) return true;
    // A name without a usable extension gives null and is rejected.
    return accept(getExtension(file));
  }

  /**
   * Prueft ob eine Dateiendung dem Filter genuegt.
   *
   * @param extension Dateiendung, die geprueft werden soll.
   * @return <code>true</code>, wenn die Dateiendung das Filterkriterium erfuellt.
   * @see ExtensionFileFilter#accept(File)
   */
  public boolean accept(String extension) {
    if (extension == null) return false;
    // Matching ignores case, so "GIF" matches an added "gif".
    return types.containsKey(extension.toLowerCase());
  }

  /**
   * Prueft ob ein oder mehrere Dateinamen dem Filter genuegen.\see #accept(File file)
   *
   * @param dir  Verzeichnis des Files
   * @param name Dateiname, der geprueft wird.
   * @return <code>true</code>, wenn das File dem Filterkriterium genuegt, d.h. die Dateiendung in der Erweiterungsliste gefunden wurde.
   */
  public final boolean accept(File dir, String name) {
    // A null name checks dir itself, so an existing directory passes.
    if (name == null) return accept(dir);
    return accept(new File(dir, name));
  }

  /**
   * Gibt den Pfad von der uebergebenen Datei zurueck.
   *
   * @param file               Datei von der der Pfad ermittelt werden soll (optional kann man auch eine Verzeichnis-Datei angeben).
   * @param pathWithFileSorator <code>true</code>, weist diese Methode an den File-Seperator ("\" oder "/" ) am Schluss anzuhaengen.
   * @return Pfad
   */
  public static String getPath(String file, boolean pathWithFileSorator) {
    if (file == null) return null;
    int addition = pathWithFileSorator ? 1 : 0;
    // The flag moves the cut to include the separator. Example: "a/b/c.txt" gives "a/b/" with true
    // and "a/b" with false. With no separator, or "/x" with false, the result is "".
    int dot = Math.max(file.lastIndexOf('\\'), file.lastIndexOf('/')) + addition;
    if (dot < 1) return "";
    return file.substring(0, dot);
  }

  /**
   * Gibt den Dateinamen - ohne der zugehoerigen Endung - zurueck.
   *
   * @param fileName Dateiname (optional mit Pfad) von dem der Dateinamen gefunden werden soll.
   * @return Dateiname ohne endung.
   */
  public static String getPrefix(String fileName) {
    if (fileName == null) return null;
    int start = Math.max(fileName.lastIndexOf('\\'), fileName.lastIndexOf('/')) + 1;
    // Takes the last dot. Example: "a/c.tar.gz" gives "c.tar", and ".bashrc" gives "".
    int end = fileName.lastIndexOf(".");
    if (end < start) end = fileName.length();
    return fileName.substring(start, end);
  }

  /**
   * Gibt den Dateinamen - ohne der zugehoerigen Endung - zurueck.
   *
   * @param file Datei (optional mit Pfad) von dem der Dateinamen gefunden werden soll.
   * @return Dateiname ohne endung.
   */
  public static String getPrefix(File file) {
    if (file == null) return null;
    return getPrefix(file.getName());
  }

  /**
   * Gibt nur die Dateiendung (ohne "\\.") von der Uebergeben Datei zurueck.
   *
   * @param fileName Dateiname (optional mit Pfad) von dem die Endung gefunden werden soll.
   * @return Dateiendung.
   */
  public static String getExtension(String fileName) {
    if (fileName == null) return null;
    int i = fileName.lastIndexOf('.');
    // A dot at index 0 or at the very end does not count. ".bashrc" and "file." give null, and
    // "c.tar.gz" gives "gz".
    if (i > 0 && i < fileName.length() - 1) return fileName.substring(i + 1);
    return null;
  }

  /**
   * Gibt nur die Dateiendung (ohne "\\.") von der Uebergeben Datei zurueck.
   *
   * @param file File von dem die Endung gefunden werden soll.
   * @return Dateiendung.
   */
  public static String getExtension(File file) {
    if (file == null) return null;
    return getExtension(file.getName());
  }

  /**
   * Ermittelt die Standard Beschreibung der uebergebenen Dateiendung in Abhaengigkeit vom Betriebssystem.
   *
   * @param extension Enderung, von der die Standard-Dateityp-Beschreibung gefunden werden sol.
   * @return Beschreibung des Dateityps oder <code>null</code>, wenn keine Beschreibung fuer die Endung gefunden wurde.
   */
  public static String getSystemsFileTypeDescription(String extension) {
    if (extension == null) return null;
    File tmp = null;
    String res = null;
    try {
      // Creates a real temporary file only to ask the platform for its type name. It is deleted at
      // once, or at JVM exit if that fails, and any exception yields null.
      tmp = File.createTempFile("ExtensionFileFilterTmpFile", "." + extension);
      res = FileSystemView.getFileSystemView().getSystemTypeDescription(tmp);
      if (!tmp.delete()) tmp.deleteOnExit();
    }
    catch (Exception exc) {
      res = null;
    }
    return res;
  }

  /**
   * Erstellt aus einem String (Dateiname) ein Dateinamen-String  mit der uebergebenen Endung.
   * Die Endung muss nicht mit einem Punkt beginnen!
   *
   * @param fileName     String mit dem Dateinamen.
   * @param newExtension Neue Endung.
   * @return Neuer Dateiname mit angehaengter oder geaenderter Endung.
   */
  public static String changeFileExtension(String fileName, String newExtension) {
    if (fileName == null) return null;
    if (newExtension == null) return fileName;
    // An extension containing a dot brings its own dot. ("a.txt", "csv") and ("a.txt", ".csv")
    // both give "a.csv", ("a", "csv") gives "a.csv", and ("a.txt", "_1.txt") gives "a_1.txt".
    boolean noDot2add = 0 > newExtension.indexOf('.');
    String newFileName = fileName;
    int i = newFileName.lastIndexOf('.');
    if (i > 0 && i < newFileName.length() - 1)
      newFileName = newFileName.substring(0, i + (noDot2add ? 1 : 0)) + newExtension;
    else newFileName += ((noDot2add) ? "." : "") + newExtension;
    return newFileName;
  }

  /**
   * Erstellt ein File-Objekt, dass einen eindeutigen Dateinamen (Pfad) besitzt.
   *
   * @param targetPath Pfad.
   * @return File-Objekt mit eindeutigem Dateinamen (Pfad).
   */
  public static File createDistinctFile(String targetPath) {
    if (targetPath == null) return null;
    // Example: if "out.log" exists, the candidates are "out_1.log", "out_2.log" and so on. Each is
    // derived from targetPath, and the first one not found is returned. Nothing is created on
    // disk.
    String ext = ExtensionFileFilter.getExtension(targetPath);
    if (ext != null) ext = "." + ext;
    int dupl = 0;
    File targetFile = new File(targetPath);
    while (targetFile.exists()) {
      dupl++;
      targetFile = new File(ext == null ? targetPath + "_" + dupl
          : ExtensionFileFilter.changeFileExtension(targetPath, "_" + dupl + ext));
    }
    return targetFile;
  }

  /**
   * Fuegt eine Endung der Liste der Filterkriterien des Filters hinzu.
   * Bei <code>null</code> wird keine Endung hinzugefuegt.
   *
   * @param extension Dateiendung.
   */
  public void addExtension(String extension) {
    if (extension == null) return;
    // Adding "GIF" after "gif" replaces the entry rather than adding one. The cached list text is
    // reset.
    types.put(extension.toLowerCase(), extension);
    extensionsString = null;
  }

  /**
   * Entfernt eine Endung aus der Liste der Filterkriterien des Filters.
   *
   * @param extension Dateiendung.
   */
  public void removeExtension(String extension) {
    if (extension == null) return;
    types.remove(extension.toLowerCase());
    // Resets the cached list text so that getDescription reflects the change.
    extensionsString = null;
  }

  /**
   * Gibt die Liste der Filterkriteriem zurueck.
   *
   * @return Liste der Filterkriterien.
   */
  protected final Map<String, String> getExtensions() {return types;}

  /**
   * Beschreibung des Filterkriteriums.
   * Die Beschreibung besteht aus der normalen Beschreibung und der Liste der gefilterten Dateien.
   *
   * @return Beschreibung des Filters in der Form: {@link ExtensionFileFilter#description} + {@link ExtensionFileFilter#extensionsString}.
   */
  @Override public String getDescription() {
    String desc = null;
    // Without a description only the list shows. When hidden and without a description, the result
    // is "".
    if (isExtensionVisibleInFilter()) {
      String exts = getExtensionsString();
      desc = (description == null ? exts : description + " " + exts);
    }
    else {
      desc = (description == null ? "" : description);
    }
    return desc;
  }

  /**
   * Beschreibung des Dateityps ohne die Liste der gefilterten Dateiendungen.
   *
   * @return Beschreibung des Dateityps oder <code>null</code>, wenn keine gesetzt wurde.
   */
  public String getFileTypeDescription() {return description;}

  /**
   * Returns "(.dateiendung1, .dateiendung2, ..., .dateiendungN)".
   *
   * @return "(.dateiendung1, .dateiendung2, ..., .dateiendungN)" Gefilterte Endungen.
   */
  protected String getExtensionsString() {
    // Built lazily from the lowercased keys. addExtension and removeExtension clear it.
    if (extensionsString == null) extensionsString = getExtensionString(types.keySet());
    return extensionsString;
  }

  /**
   * Returns "(.dateiendung1, .dateiendung2, ..., .dateiendungN)".
   * Nur die Elemente, im Parameter <code>extensions</code> werden beruecksichtigt.
   *
   * @param extensions Dateiendungen.
   * @return "(.dateiendung1, .dateiendung2, ..., .dateiendungN)" Gefilterte Endungen.
   */
  public static String getExtensionString(Collection<String> extensions) {
    // Example: "gif" and "png" give "(.gif, .png)". An empty or null collection gives "".
    if (extensions == null || extensions.isEmpty()) return "";
    StringBuilder extensionsString = new StringBuilder("(");
    Iterator<String> it = extensions.iterator();
    extensionsString.append(".").append(it.next());
    while (it.hasNext()) extensionsString.append(", .").append(it.next());
    extensionsString.append(")");
    return extensionsString.toString();
  }

  /**
   * Setzt die Beschreibung des Filterkriteriums.
   *
   * @param description Beschreibung des Filters.
   */
  public void setDescription(String description) {
    // A null is stored as "". Afterwards getFileTypeDescription returns "" rather than null, and
    // getDescription gives " (.gif)" with a leading space.
    if (description == null) description = "";
    this.description = description;
  }

  /**
   * <code>true</code>, bedeutet, dass die auszufilternden Dateiendungen <em>waehrend</em> des Filtervorgangs sichtbar sind.
   * In der Regel fuehrt die Unterscheidung zwischen Verzeichnis-Dateien und generellen Dateien zu der Frage...
   * "Wie <em>zeige</em> ich auch <em>alle</em> Verzeichnis-Dateien an, obwohl ich nach einer bestimmten Datei-Erweiterungen filtere ?"
   * Deshalb gibt es die Methode {@link ExtensionFileFilter#accept(File)},
   * die ein File-Objekt als Parameter hat und <code>true</code> zurueck
   * gibt, wenn es ein Verzeichnis(Ordner) ist oder die Enderung in der Liste enthalten ist.
   * <ul>
   * <li> <code>true</code> : (default) Anzeige der herausgefilterten Dateinamen
   * <li> <code>false</code>: keine Anzeige der herausgefilterten Dateinamen
   * </ul>
   *
   * @param visible <code>true</code>, wenn die Dateiendungen sichtbar sein sollen.
   */
  public void setExtensionVisibleInFilter(boolean visible) {extensionsVisible = visible;}

  /**
   * Abholung der Visibilitaet der herausgefilterten Dateiendungen.
   *
   * @return <code>false</code>, wenn keine Anzeige der herausgefilterten Dateinamen.
   * @see ExtensionFileFilter#setExtensionVisibleInFilter(boolean)
   */
  public boolean isExtensionVisibleInFilter() {return extensionsVisible;}

  public static String getDate4FileName() {return getDate4FileName(new Date());}

  public static String getDate4FileName(Date date) {
    // Lazily created, and reused for every later call.
    if (dateFormatFileName == null) dateFormatFileName = new SimpleDateFormat(DATE_FORMAT_FILENAME);
    return dateFormatFileName.format(date);
  }

  public static String getDate4FilePath() {return getDate4FilePath(new Date());}

  public static String getDate4FilePath(Date date) {
    // The month name follows the default locale at the time of first creation.
    if (dateFormatFilePath == null) dateFormatFilePath = new SimpleDateFormat(DATE_FORMAT_FILEPATH);
    return dateFormatFilePath.format(date);
  }

  public static String getTime4FileName() {return getTime4FileName(new Date());}

  public static String getTime4FileName(Date date) {
    if (timeFormatFileName == null) timeFormatFileName = new SimpleDateFormat(TIME_FORMAT_FILENAME);
    return timeFormatFileName.format(date);
  }
}
