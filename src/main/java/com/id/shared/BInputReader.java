/*
 * Reads text lines from an InputStream byte by byte, casting each byte straight to a char with no
 * charset decoding.
 */
package com.id.shared;

import java.io.IOException;
import java.io.InputStream;

public class BInputReader {

    private InputStream in;

    public BInputReader(InputStream in) {
        this.in = in;
    }

    public String readLine() throws IOException {
        StringBuffer line = new StringBuffer();
        // A carriage return is dropped wherever it appears, and a newline ends the line. At end of
        // stream null is returned, so text after the last newline is not returned.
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
