/*
 * Turns text lines of the form name, tab, value, tab, tags into a two-column name/value table with
 * per-row styling. The tags are slash-separated attributes: BG=colour, FG=colour and BOLD. The
 * texts and attributes are parsed first. The cell values go in through super.setData, and only
 * then are the colours and bold applied row by row.
 */
package com.id.shared.gui.misc;

import com.id.shared.Utils;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.misc.xtable.XTableModel;

import java.awt.Color;
import java.util.StringTokenizer;
import java.util.Vector;

public class NamedValueTableModel extends XTableModel {

  public NamedValueTableModel(Vector data) {
    super(data);
    headings = new String[2];
    // Column titles are looked up through BDialect under the keys "Name" and "Wert".
    headings[0] = BDialect.getString(this, "Name");
    headings[1] = BDialect.getString(this, "Wert");
  }

  public void setData(Vector data) {
    String values[][] = new String[data.size()][2];
    String fore[] = new String[data.size()];
    String back[] = new String[data.size()];
    boolean bold[] = new boolean[data.size()];

    for (int i = 0; i < values.length; i++) {
      String line = (String) data.elementAt(i);
      // StringTokenizer skips empty tokens, so a leading tab would lose the empty name. For
      // example, "\tx" becomes " \tx" and yields the tokens " " and "x".
      if (line.startsWith("\t")) {
        line = " " + line;
      }
      // Same reason for an empty middle field: "a\t\tBOLD" becomes "a\t \tBOLD", so the value is "
      // " and the tags stay in the third token.
      line = line.replaceAll("\t\t", "\t \t");
      StringTokenizer st = new StringTokenizer(line, "\t");
      values[i][0] = Utils.nextToken(st);
      values[i][1] = Utils.nextToken(st);
      String tag = Utils.nextToken(st);
      tag = tag.trim();
      st = new StringTokenizer(tag, "/");
      back[i] = null;
      fore[i] = null;
      bold[i] = false;
      while (st.hasMoreTokens()) {
        String attribut = st.nextToken();
        // "FG=blue" gives the key FG and the value blue; an attribute without "=" gives a null
        // value. BG and FG match in any case, BOLD only in upper case, and other keys are ignored.
        String temp[] = attribut.split("=");
        String key = temp[0].trim();
        String value = null;
        if (temp.length > 1) {
          value = temp[1].trim();
        }
        if (key.equalsIgnoreCase("BG")) {
          back[i] = value;
        } else if (key.equalsIgnoreCase("FG")) {
          fore[i] = value;
        } else if (key.equals("BOLD")) {
          bold[i] = true;
        }
      }
    }
    super.setData(values);
    for (int i = 0; i < fore.length; i++) {
      // Null or empty colour texts are skipped, and a text that string2Color cannot turn into a
      // Color leaves the row's default.
      if (back[i] != null && !back[i].equals("")) {
        Color c = Utils.string2Color(back[i]);
        if (c != null) {
          this.setBackgroundColorRow(i, c);
        }
      }
      if (fore[i] != null && !fore[i].equals("")) {
        Color c = Utils.string2Color(fore[i]);
        if (c != null) {
          this.setForegroundColorRow(i, c);
        }
      }
      if (bold[i]) {
        this.setBoldRow(i, true);
      }
    }
  }
}
