/*
 * Static helpers for the GUI code: look-and-feel setup, centring windows, parsing '&' mnemonic
 * markers, translating bundle keys through BDialect, showing a file, sizing table columns and
 * reading mail recipient lists from FileProperties. The only state used is the i18n class, which
 * setI18nClass must store before the one-argument i18n is called. Look-and-feel setup belongs
 * before components are created, since Swing components take their UI from UIManager when built.
 */
package com.id.shared.gui.utils;

import com.id.shared.FileProperties;
import com.id.shared.Utils;
import com.id.shared.app.util.TextUtils;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.dialog.ResizeableJOptionPane;
import com.id.shared.gui.windowmanager.BWindowManager;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.theme.ExperienceBlue;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

@SuppressWarnings("rawtypes")
public class GUIUtils {


  private static Class i18nClass;
  private static Locale locale;

  public static void setPlasticLookAndFeel() {
    final ExperienceBlue theme = new ExperienceBlue();
    Plastic3DLookAndFeel.setCurrentTheme(theme);
    Plastic3DLookAndFeel lf = new Plastic3DLookAndFeel();
    try {
      UIManager.setLookAndFeel(lf);
    } catch (UnsupportedLookAndFeelException e) {
      e.printStackTrace();
    }
    UIManager.put("Application.useSystemFontSettings", Boolean.TRUE);
    UIManager.put("Application.useSystemFontSettings", Boolean.TRUE);
    UIManager.put("jgoodies.defaultIconSize", new Dimension(18, 18));
    // These task pane keys copy colours from List and Button entries, so they must run after
    // setLookAndFeel has filled those entries.
    UIManager.put("TaskPane.background", UIManager.get("List.background"));
    UIManager.put("TaskPaneGroup.specialTitleForeground", UIManager.get("Button.foreground"));
    UIManager.put("TaskPaneGroup.specialTitleBackground", UIManager.get("Button.background"));
    UIManager.put("TaskPaneGroup.titleBackgroundGradientStart", UIManager.get("Button.background"));
    UIManager.put("TaskPaneGroup.titleBackgroundGradientEnd", UIManager.get("Button.background"));
    UIManager.put("TaskPaneGroup.foreground", UIManager.get("Button.foreground"));
    UIManager.put("TaskPaneGroup.background", UIManager.get("List.background"));
    UIManager.put("TaskPaneGroup.titleForeground", UIManager.get("List.foreground"));
  }

  public static void setWindowsLookAndFeel () {
    try {
      UIManager.setLookAndFeel(new WindowsLookAndFeel());
    } catch (UnsupportedLookAndFeelException e) {
      e.printStackTrace();
    }
  }

  /**
   * Centres using the window's current size, so it must be sized (for example by pack) first. An
   * 800x600 window on a 1920x1080 screen lands at (560, 240); a window larger than the screen gets
   * negative coordinates.
   */
  public static void locateOnScreen(Window window) {
    Dimension dialogSize = window.getSize();
    Dimension screenSize = window.getToolkit().getScreenSize();
    window.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
  }

  /**
   * Erstellt ein rechtsbuendiges Label mit einem Rand von 3 Pixeln
   * 
   * @param txt
   * @return JLabel
   */
  public static JLabel createRightAlignedLabel(String txt) {
    JLabel label = new JLabel(txt);
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    label.setBorder(new EmptyBorder(3, 3, 3, 3));
    return label;
  }

  public static String filterMnemonic(final String key) {
    // Removes every '&', so "Save &As" becomes "Save As"; a null key throws NullPointerException.
    return key.replaceAll("&", "");
  }

  /**
   * Uses the first '&' only and upper-cases the following character: "Save &as" gives 'A' (65).
   * Returns 0 when there is no '&'.
   */
  public static int getMnemonic(final String key) {
    int pos = key.indexOf("&");
    if (pos != -1) {
      return key.toUpperCase().charAt(pos + 1);
    } else {
      return 0;
    }
  }

  public static String i18n(Object caller, String bundleKey) {
    return BDialect.getString(caller, bundleKey);
  }

  public static String i18n(String bundleKey) {
    return BDialect.getString(i18nClass, bundleKey);
  }

  public static Class getI18nClass() {
    return i18nClass;
  }

  public static void setI18nClass(Class i18nClass) {
    GUIUtils.i18nClass = i18nClass;
  }

  public static void showFile(final String path) {
    if (path == null || path.equals("")) {
      return;
    }

    // Lower-cased only for the extension test, so ".TXT" counts as text too; the original path is
    // used for opening.
    final String ending = path.toLowerCase();
    if (ending.endsWith(".txt")) { // also Textfile
      final JTextArea center = new JTextArea();
      final JScrollPane panel = new JScrollPane(center);
      panel.setMaximumSize(new Dimension(800, 600));
      panel.setPreferredSize(new Dimension(800, 600));
      center.setWrapStyleWord(true);
      center.setLineWrap(true);
      center.setEditable(false);
      FileInputStream stream = null;
      try {
        stream = new FileInputStream(path);
        // The reader is built without a charset, so the platform default is used.
        center.read(new InputStreamReader(stream), null);
        ResizeableJOptionPane.showMessageDialog(BWindowManager.getMainFrame(), panel);
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    } else {
      int returnCode = -1;

      try {
        // Hands the path to the Windows start command, which opens it with the associated program;
        // the empty quoted argument is the window title, so a quoted path is not taken as the
        // title. waitFor blocks the calling thread until cmd.exe exits.
        final Process p = Runtime.getRuntime().exec(new String[] {"cmd.exe", "/C", "start", "\"\"", path});
        returnCode = p.waitFor();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      // returnCode stays -1 when exec or waitFor threw, so that case also shows the error.
      if (returnCode != 0) {
        JOptionPane.showMessageDialog(BWindowManager.getMainFrame(), "Fehler beim Öffnen der Datei " + path);
      }
    }
  }

  /**
   * Macht eine Spalte der Tabelle so gross wie ihr Inhalt (je Zelle hoechstens 150 Pixel) plus Rand
   */
  public static void packColumn(JTable table, int col, int margin) {
    // A table whose column model is not a DefaultTableColumnModel throws ClassCastException here.
    final DefaultTableColumnModel colModel = (DefaultTableColumnModel) table.getColumnModel();
    final TableColumn column = colModel.getColumn(col);
    int preferredWidth = 0;
    TableCellRenderer headerRenderer = column.getHeaderRenderer();
    if (headerRenderer == null) {
      headerRenderer = table.getTableHeader().getDefaultRenderer();
    }
    final Object value = column.getHeaderValue();
    final Component comp = headerRenderer.getTableCellRendererComponent(table, value, false, false, 0, 0);
    preferredWidth = comp.getPreferredSize().width;

    // Example: header 60 px, cells 40 and 300 px, margin 5: the 300 is capped at 150, the maximum
    // is 150, and the width becomes 150 + 2*5 = 160. The header width itself is not capped.
    for (int row = 0; row < table.getRowCount(); row++) {
      final TableCellRenderer cellRenderer = table.getCellRenderer(row, col);
      final Component c = cellRenderer.getTableCellRendererComponent(table, table.getValueAt(row, col), false, false, row, col);
      int colwidth = 150;
      colwidth = Math.min(c.getPreferredSize().width, colwidth);
      preferredWidth = Math.max(preferredWidth, colwidth);
    }
    column.setPreferredWidth(preferredWidth + 2 * margin);
  }

  public static String [] getMailRecipients(String key, Object... fps) {
    FileProperties fileProperties = FileProperties.current();
    // With extra arguments the key is a format pattern: "mail.%s.to" with "export" reads
    // "mail.export.to"; with none it is used as it is.
    String recipientsValue = fileProperties.getProperty(Utils.isEmpty(fps)? key : String.format(key, fps));
    if (TextUtils.isEmpty(recipientsValue)) {
      // Returns null, not an empty array, when the property is missing or empty.
      return null;
    }

    // Semicolons are turned into commas so both separate recipients; an entry without '@' gets a
    // fixed default domain appended after trimming.
    String[] recipients = TextUtils.fastSplit(recipientsValue.replace(';', ','), ',');
    for (int i = 0; i < recipients.length; i++) {
      if (recipients[i].indexOf('@') < 0) {
        recipients[i] = recipients[i].trim() + "@mail.example";
      } else {
        recipients[i] = recipients[i].trim();
      }
    }

    return recipients;
  }
}
