/*
 * Reads lines from a byte stream one byte at a time, turning each byte into one char without any
 * charset.
 */
package com.id.shared;

import java.io.IOException;
import java.io.InputStream;

public class InputReader {

  private InputStream in;

  public InputReader(InputStream in) {
    this.in = in;
  }

  /**
   * Carriage returns are skipped and a newline ends the line. At end of stream the method returns
   * null, and any characters not yet followed by a newline are lost.
   */
  public String readLine() throws IOException {
    StringBuffer line = new StringBuffer();
    for (int i = 0; ; ) {
      i = read();
      if (i == '\n') {
        return line.toString();
      } else if (i == '\r') {
        continue;
      } else if (i == -1) {
        return null;
      } else {
        line.append((char) i);
      }
    }
  }

  public int read() throws IOException {
    return in.read();
  }
}
