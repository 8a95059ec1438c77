/*
 * Reads a simple XML-like tag stream from a reader, line by line, and reports each opening or
 * closing tag with its attributes to an ElementHandler. Any characters between tags are reported
 * as errors one by one and skipped. Input ends at the end of the stream or at a line starting with
 * ten dashes. At that point currChar becomes 0, skipChar throws the private EOFException, and
 * parse returns.
 */
package com.id.shared.app.xmlparser;

import java.io.BufferedReader;

public class XMLParser {
	private BufferedReader br;
	private String line;
	private int pos;
    private int currLine;
	private char currChar;
	private ElementHandler handler;

	@SuppressWarnings("serial")
    private class EOFException extends Exception { }

    public void parse(BufferedReader br, ElementHandler handler) {
		this.br = br;
		this.handler = handler;
		try {
			pos = 0;
			currLine = 0;
			nextChar();
			for (;;) {
				String name;
                boolean isClosing;
				skipSpaces();
				skipChar('<');
				// A leading '?' is skipped, so a processing instruction is reported as an ordinary
				// tag.
				if (currChar=='?')
					nextChar();
				if (currChar=='/') {
					nextChar();
                    isClosing = true;
				} else
                    isClosing = false;
				name = readIdentifier();
				Attributes attrs = new Attributes();
				skipSpaces();
				while (currChar!='>' && currChar!='?' && currChar!='/') {
					String attrName = readIdentifier();
					skipSpaces();
					skipChar('=');
					String attrValue = readString();
					skipSpaces();
					attrs.addAttribute(attrName, attrValue);
				}
				// A trailing '?' or '/' is consumed, but isClosing stays false for self-closing
				// tags.
				if (currChar=='?' || currChar=='/')
					nextChar();
				skipChar('>');
                handler.nextElement(this, name, attrs, isClosing);
			}
		} catch (EOFException ex) {
			return;
		}
	}

	private char nextChar() {
		for (;;) {
			if (line==null || pos>=line.length()) {
				try {
					line = br.readLine();
					pos = 0;
					currLine++;
					// readLine strips line breaks, so lines are joined without any separator, and
					// empty lines are passed over by the loop.
					if (line==null || line.startsWith("----------")) {
						currChar = 0;
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					handler.error(this, "Lesefehler nach Zeile "+currLine+": "+ex);
					currChar = 0;
					break;
				}
			} else {
				currChar = line.charAt(pos++);
				break;
			}
		}
		return currChar;
	}

	private String readIdentifier() {
		StringBuffer sb = new StringBuffer();
		skipSpaces();
		if (Character.isLetter(currChar)) {
			for (;;) {
				sb.append(currChar);
				// Stops at the first character that is not part of an identifier and leaves it
				// current. A name that does not start with a letter yields an empty string.
				if (!Character.isJavaIdentifierPart(nextChar()))
					break;
			}
		}
		return sb.toString();
	}

	private String readString() {
		StringBuffer sb = new StringBuffer();
		skipSpaces();
		if (currChar=='\"') {
			for (;;) {
				// Reads up to the closing quote or the end of input. There are no escapes, and a
				// value may run across lines.
				if (nextChar()!='\"' && currChar!=0)
					sb.append(currChar);
				else {
					if (currChar=='\"')
						nextChar();
					break;
				}
			}
		}
		return sb.toString();
	}

	private void skipSpaces() {
		while (currChar==' ' || currChar=='\t' || currChar=='\r' || currChar=='\n')
			nextChar();
	}

	private void skipChar(char c) throws EOFException {
		while (currChar!=c) {
			if (currChar==0)
				throw new EOFException();
			handler.error(this, "Falsches Zeichen '"+currChar+"' in Zeile "+currLine+", '"+c+"' erwartet");
			nextChar();
		}
		nextChar();
	}
    /**
     * currLine counts the lines read so far, so this gives a zero-based line number.
     */
    public int getCurrLineNr() {
        return currLine-1;
    }
}
