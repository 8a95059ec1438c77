/*
 * Holds one record both as ':'-separated text and as a Vector of element strings. setRecord stores
 * the text and parseRecord splits it into elements. getRecord rebuilds the text from the elements
 * on every call, so changes made by addElement or setElement show up there. addElement stores null
 * as an empty string, and getElement reads any null back as empty.
 */
package com.id.shared.io;

import java.util.Vector;

/**
 * basic text database interface for "comma" delimited records.
 */
public class BTextdbRecord {

  private String record = null;
  private Vector elements = new Vector();
  private boolean updated = false;

  public String getElement(int n) {
    String ele;

    ele = (String) elements.get(n);
    if (ele == null) ele = "";
    return ele;
  }

  public void setElement(int n, String s) {
    // Vector.set only replaces an existing index; use addElement to append.
    elements.set(n, s);
    updated = false;
  }

  public int getCount() {return elements.size();}

  public String getRecord() {
    buildRecord();
    return record;
  }

  public void setRecord(String newRecord) {
    this.record = newRecord;
    // parseRecord reads the record field, so it must be assigned first.
    parseRecord();
    updated = true;
  }

  public void addElement(String s) {
    if (s == null) elements.add("");
    else elements.add(s);
    updated = false;
  }

  /**
   * Joins the elements with ':'. An element containing ':', a backslash, a quote, a '#' or a newline
   * is quoted, and \" \\ and \n are escaped inside the quotes. Example: elements a:b and x give
   * "a:b":x.
   */
  private void buildRecord() {
    int cnt, ix;
    String tmp;
    String ele;

    record = new String();
    cnt = getCount();
    for (int i = 0; i < cnt; i++) {
      ele = new String(getElement(i));
      if (ele.indexOf(':') != -1 || ele.indexOf('\\') != -1 || ele.indexOf('\"') != -1 ||
          ele.indexOf('#') != -1 || ele.indexOf('\n') != -1) {
        tmp = new String();
        for (ix = 0; ix < ele.length(); ix++) {
          char ch = ele.charAt(ix);
          if (ch == '\"') tmp += "\\\"";
          else if (ch == '\\') tmp += "\\\\";
          else if (ch == '\n') tmp += "\\n";
          else tmp += ch;
        }
        ele = "\"" + tmp + "\"";
      }
      if (i > 0) record += ':';
      record += ele;
    }
  }

  private void parseRecord() {
    int state, ics;
    char ch;
    String ele;

    // Parsing replaces any earlier elements.
    elements.clear();
    state = 0;
    ics = 0;
    ele = null;
    while (ics < record.length()) {
      ch = record.charAt(ics);
      // States: 0 starts an element, 1 collects unquoted text until ':', 2 consumes ':' and emits,
      // 3 reads quoted text, 4 handles the character after a backslash. Example: "a:b":x goes 0,
      // then 3 for a:b, 1 at the closing quote, 2 emitting a:b, then 0 and 1 for x, and the final
      // x is added after the loop.
      switch (state) {
        case 0: // begin element
          ele = new String();
          if (ch == ':') state = 2;
          else if (ch == '\"') {ics++;state = 3;}
          else state = 1;
          break;
        case 1: // end element?
          if (ch == ':') state = 2;
          else {
            ele += ch;
            ics++;
          }
          break;
        case 2: // add element
          ics++;
          addElement(ele);
          ele = new String();
          state = 0;
          break;
        case 3: // quoted element
          if (ch == '\\') {
            ics++;
            state = 4;
          }
          else if (ch == '\"') {ics++;state = 1;}
          else {
            ele += ch;
            ics++;
          }
          break;
        case 4: // escaped character inside quoted element
          if (ch == '\\') {
            ele += ch;
            ics++;
          }
          else if (ch == '\"') {
            ele += ch;
            ics++;
          }
          else if (ch == 'n') {
            ele += '\n';
            ics++;
          }
          // Any other escaped character is dropped together with its backslash.
          state = 3;
          break;
      }
    }
    // Emits the last element; a trailing ':' adds an empty one, so a: gives a and the empty
    // string, while an empty record gives no elements.
    if (ele != null) addElement(ele);
  }
}
