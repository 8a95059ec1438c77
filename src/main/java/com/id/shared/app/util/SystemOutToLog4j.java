/*
 * Redirects System.out and System.err to an SLF4J logger by installing PrintStream subclasses.
 * These collect printed text and log each completed line, at INFO for out and ERROR for err. The
 * enable and disable calls share static state: the saved original streams and a flag that turns
 * repeated calls into no-ops. As a result, the originals are captured only once and are restored
 * only after an enable.
 */
package com.id.shared.app.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class SystemOutToLog4j {

    /**
     * Every redirected line goes to this one logger, so log entries carry this class's name rather
     * than that of the code that printed.
     */
    static Logger redirectionLogger = LoggerFactory.getLogger(SystemOutToLog4j.class);

    private SystemOutToLog4j() {
    }

    private static PrintStream streamOutOld;
    private static PrintStream streamErrOld;
    private static boolean redirected = false;

    public static void enableLog4jRedirection() {
        if (redirected) {
            return;
        }
        streamOutOld = System.out;
        streamErrOld = System.err;

        System.setOut(new Slf4jWrapper(Level.INFO));
        System.setErr(new Slf4jWrapper(Level.ERROR));

        redirected = true;
    }

    public static void disableLog4jRedirection() {
        if (!redirected) {
            return;
        }
        System.setOut(streamOutOld);
        System.setErr(streamErrOld);
        redirected = false;
    }

    static class Slf4jWrapper extends PrintStream {

        private Level level;
        /**
         * Holds the text printed since the last newline until a later call completes the line.
         */
        private String line;

        public Slf4jWrapper(Level logLevel) {
            // Bytes that reach the underlying stream are dropped. Text is logged only through the
            // overridden print and println methods, so calls to the PrintStream write methods
            // produce no log entry.
            super(new OutputStream() {

                @Override
                public void write(int i) throws IOException {
                }
            });
            this.line = "";
            this.level = logLevel;
        }

        @Override
        public void print(boolean b) {
            wrap(b + "");
        }

        @Override
        public void print(char c) {
            wrap(c + "");
        }

        @Override
        public void print(char[] s) {
            wrap(String.valueOf(s));
        }

        @Override
        public void print(double d) {
            wrap(d + "");
        }

        @Override
        public void print(float f) {
            wrap(f + "");
        }

        @Override
        public void print(int i) {
            wrap(i + "");
        }

        @Override
        public void print(long l) {
            wrap(l + "");
        }

        @Override
        public void print(Object obj) {
            wrap(obj + "");
        }

        @Override
        public void print(String s) {
            wrap(s);
        }

        @Override
        public void println() {
            // With no argument, this logs the pending text, or an empty message if nothing is
            // pending.
            wrap("\n");
        }

        @Override
        public void println(boolean b) {
            wrap(b + "\n");
        }

        @Override
        public void println(char c) {
            wrap(c + "\n");
        }

        @Override
        public void println(char[] s) {
            wrap(String.valueOf(s) + "\n");
        }

        @Override
        public void println(double d) {
            wrap(d + "\n");
        }

        @Override
        public void println(float f) {
            wrap(f + "\n");
        }

        @Override
        public void println(int i) {
            wrap(i + "\n");
        }

        @Override
        public void println(long l) {
            wrap(l + "\n");
        }

        @Override
        public void println(Object obj) {
            wrap(obj + "\n");
        }

        @Override
        public void println(String s) {
            wrap(s + "\n");
        }

        /**
         * Appends s to the pending text and logs each newline-terminated piece at this wrapper's
         * level, without the newline, keeping the remainder. For example, pending "ab" plus "c\nd"
         * logs "abc" and leaves "d". The method is synchronized so that concurrent prints to one
         * stream do not interleave inside the pending text.
         */
        private synchronized void wrap(String s) {
            line += s;
            String issuedLine = "";
            for (int i = 0; i < line.length(); i++) {
                char charAt = line.charAt(i);
                if (charAt == '\n') {
                    switch (level) {
                        case INFO:
                            redirectionLogger.info(issuedLine);
                            break;
                        case ERROR:
                            redirectionLogger.error(issuedLine);
                            break;
                        case WARN:
                            redirectionLogger.warn(issuedLine);
                            break;
                        case DEBUG:
                            redirectionLogger.debug(issuedLine);
                            break;
                        case TRACE:
                            redirectionLogger.trace(issuedLine);
                            break;
                    }
                    issuedLine = "";
                } else {
                    issuedLine += charAt;
                }
            }
            // The text after the last newline, or "" when s ended with one, becomes the new
            // pending line.
            line = issuedLine;
        }
    }

    public static boolean isRedirected() {
        return redirected;
    }

}
