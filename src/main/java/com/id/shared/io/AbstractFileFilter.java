package com.id.shared.io;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * Eine FileFilter-Ersatzimplementierung.
 */
public abstract class AbstractFileFilter extends FileFilter implements java.io.FileFilter, FilenameFilter {

  /**
   * Erstellt einen Filter, der ALLE Dateien anzeigt.
   *
   * @param description Beschreibung des ausgefilterten Dateityps.
   * @return Filter, der alle Dateien anzeigt.
   */
  public static AbstractFileFilter createAcceptAllFilter(String description) {return createAcceptAllFilter(description, true);}

  /**
   * Erstellt einen Filter, der ALLE Dateien anzeigt.
   *
   * @param description    Beschreibung des ausgefilterten Dateityp.
   * @param showDirectorys <code>true</code> Verzeichnisse und Dateien anzeigen, <code>false</code> nur Dateien (keine Verzeichnisse).
   * @return Filter, der alle Dateien anzeigt.
   */
  public static AbstractFileFilter createAcceptAllFilter(String description, final boolean showDirectorys) {
    // A null description falls back to a fixed English label.
    final String desc = description == null ? "all files (*.*)" : description;
    return new AbstractFileFilter() {
      // A null file is accepted. With showDirectorys false, anything that is not a regular file is
      // rejected, including directories.
      public boolean accept(File file) {return showDirectorys || file == null || file.isFile();}

      @Override public String getDescription() {return desc;}

      // Routes the FilenameFilter form through the File form so both interfaces give the same
      // answer.
      public boolean accept(File dir, String name) {return accept(new File(dir, name));}
    };
  }
}
