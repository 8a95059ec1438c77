/*
 * Reads and writes line-based text records through BTextdbRecord. A stream must first be set by
 * one of the openFileForRead or openFileForWrite methods. getRecord then pulls lines through
 * getLine, strips comments and surrounding whitespace, skips blank lines and parses the rest,
 * while addRecord writes each record's text followed by CRLF. close releases whichever streams are
 * open.
 */
package com.id.shared.io;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Basic Text Database Interface
 */
public class BTextdb {

  private String fileName;
  private InputStream inputStream = null;
  private OutputStream outputStream = null;
  private boolean eof;

  public BTextdb(String filename) {this.fileName = filename;}

  public BTextdb() {}

  public BTextdbRecord getRecord() {
    BTextdbRecord rec;
    String line;
    int cmi;

    while ((line = getLine()) != null) {
      // '#' outside a quoted field starts a comment that runs to the end of the line.
      boolean quoted = false;
      // A backslash inside quotes skips the next character, so an escaped quote does not end the
      // field: the line a:"x\"#y"#c is cut to a:"x\"#y".
      for (cmi = 0; cmi < line.length() && (quoted || line.charAt(cmi) != '#'); cmi++) {
        if (line.charAt(cmi) == '\"') quoted = !quoted;
        else if (quoted && line.charAt(cmi) == '\\') cmi++;
      }
      if (cmi < line.length()) line = line.substring(0, cmi);
      line = line.trim();
      if (line.length() > 0) {
        rec = new BTextdbRecord();
        rec.setRecord(line);
        return rec;
      }
    }
    // Reached once getLine has flagged end of stream; a final line without a newline is still
    // returned before this.
    return null;
  }

  public void addRecord(BTextdbRecord rec) {
    try {
      // Each char is written as one ISO-8859-1 byte ('?' outside that set), as getLine reads it
      // back, and each record ends with CRLF. A write stream must already be open.
      outputStream.write(rec.getRecord().getBytes("ISO-8859-1"));
      outputStream.write("\r\n".getBytes());
    }
    catch (IOException e) {throw new UncheckedIOException(e);}
  }

  public boolean openFileForRead() {
    // Uses the name from the constructor; a failure to open the file yields false instead of an
    // exception.
    try {return openFileForRead(new FileInputStream(fileName));}
    catch (IOException e) {return false;}
  }

  public boolean openFileForRead(InputStream is) {
    inputStream = is;
    eof = false;
    return true;
  }

  public boolean openFileForWrite(boolean append) {
    try {return openFileForWrite(append, new FileOutputStream(fileName, append));}
    catch (IOException e) {return false;}
  }

  public boolean openFileForWrite(boolean append, OutputStream os) {
    outputStream = os;
    return true;
  }

  public void close() {
    try {
      if (inputStream != null) {inputStream.close();inputStream = null;}
      if (outputStream != null) {outputStream.close();outputStream = null;}
    }
    catch (IOException e) {}
  }

  private String getLine() {
    int ich;
    String line;

    // After the last line the flag stays set, so later calls return null without touching the
    // stream.
    if (eof) return null;
    line = new String();
    // Each byte becomes one char, CR is dropped and LF ends the line, so LF and CRLF files read
    // the same.
    while (true) {
      // Any read exception is treated as end of stream.
      try {ich = inputStream.read();}
      catch (Exception e) {ich = -1;}
      if (ich == -1) {
        eof = true;
        return line;
      }
      else if (ich == '\r')
        continue;
      else if (ich == '\n')

        return line;
      else line += (char) ich;
    }
  }
}
