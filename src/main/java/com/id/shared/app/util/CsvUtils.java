package com.id.shared.app.util;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Pure functions related to parsing, composing and writing
 * text-based CSV (comma-separated values) files.
 * The parsing is done by means of callbacks, which is more efficient than pure DOM-like list based approaches
 * but needs more specialized code in the application for usage.
 *
 */
public final class CsvUtils {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private CsvUtils() {}

    /**
     * Callbacks which can be overridden with specific code
     * when using one of the CsvUtil.parse() methods.
     * They are similar to SAX callbacks.
     */
    public static interface CsvParseCallback {
        /**
         * A field of the current record (line) has been read. 
         * For every single line (record, as per CSV standard), this gets called as often as there are fields.
         * @param value The field content, already unquoted, as a String.
         */
        public void field(String value);
        /**
         * At the end of a line (record, as per CSV standard).
         */
        public void endRecord();
        /**
         * When the source's end of file (or end of data) has been reached.
         */
        public void eof();
        /**
         * If true, the parse method will abort as soon as possible.
         * This method is called before each character is processed.
         * @return true to abort the parser; false, to allow parsing to go on.
         */
        public boolean aborted();
    }

    /*
     * Implementation rather a fuzzy DFA
     */

    /**
     * Parses a stream of CSV-lines and calls callback methods.
     * This is a generic method with the help of various callback methods.
     * If you don't want any optional quoting to be honored, use '\0' (null character).
     * For every field of a data record, the method field() is called with its value. 
     * After the last field, the method endRecord() is called. Both methods may run as often as needed,
     * the callback methods must manage the data. It's as simple as this, like SAX for file data.
     * For more information about the rules and the naming of the parameters etc., refer to
     * RFC 4180, section 2: Definition of the Format.
     * @param reader Your little or large block of CSV data text. May be null,
     *        which makes the parse method call the callback.eof() method immediately.
     * @param sepCh A character to separate the "fields" (values in a CSV file's line). 
     * @param quoteCh Optional: a character to quote the values if contained in another field.
     *        The RFC 4180 describes the details. Just use '\0' (null character) if you do not need quoting.
     * @param callback The implementor of the callback interface.
     * @throws java.io.IOException Only if the reader cannot read its data.
     */
    public static void parse(final Reader reader, final char sepCh, final char quoteCh,
            final CsvParseCallback callback)
    throws IOException {
        // Checked before anything else, so the exception is thrown even when callback or reader is
        // null. With equal characters a separator could never be told apart from a quote.
        if (sepCh == quoteCh) {
            throw new IllegalStateException("CsvUtil.parse(): sep and quote character must not be the same!");
        }
        // A null callback turns the call into a no-op: nothing is read from the reader and eof()
        // is not called.
        if (callback != null) {
            if (reader != null) {
                int c;
                boolean inQuotedField = false;
                // One character of lookahead: nextChar always holds the character after c, or -1
                // at the end of data. It is needed to tell a doubled quote from a closing one. The
                // reader is never closed here.
                int nextChar = reader.read();
                boolean hasNextChar = nextChar >= 0;
                StringBuilder s = new StringBuilder();
                boolean start = true;
                // aborted() is asked before each character. After an abort, the pending field and
                // record are still flushed below.
                while (hasNextChar && !callback.aborted()) {
                    c = nextChar;
                    nextChar = reader.read();
                    hasNextChar = nextChar >= 0;
                    // Branch order matters: the quote state is tested first, so separators, quotes
                    // and line breaks inside a quoted field reach the last branch and are kept as
                    // data. Outside quotes a \r is dropped wherever it appears. With quoteCh '\0',
                    // only a NUL character in the data starts quoting.
                    if ((!inQuotedField) && ((char)c == sepCh)) {
                        // field separator char (comma)
                        callback.field(s.toString());
                        s.delete(0, s.length());
                        start = false;
                    } else if ((!inQuotedField) && ((char)c == quoteCh)) {
                        // Outside quotes, a doubled quote after at least one data character is one
                        // literal quote, so ab""c gives ab"c. At field start it opens a quoted
                        // field instead, so "",x gives an empty field and then x. A single quote
                        // in mid-field also switches to quoted mode, so ab"c,d"e gives the one
                        // field abc,de.
                        if (hasNextChar && ((char)nextChar) == quoteCh && s.length() > 0) {
                            // Consume the second quote of the pair so it is not seen again.
                            nextChar = reader.read();
                            hasNextChar = nextChar >= 0;
                            s.append(quoteCh);
                        } else {
                            inQuotedField = true;
                        }
                        // Marks the record as started, so a line holding only "" still yields one
                        // record with an empty field.
                        start = false;
                    } else if (inQuotedField && ((char)c == quoteCh)) {
                        // a quote inside of a quoted field
                        // We need to look ahead one:
                        if (hasNextChar && ((char)nextChar) == quoteCh) {
                            // doubled quotes (see RFC 4180), skip this one and process only one
                            nextChar = reader.read();
                            hasNextChar = nextChar >= 0;
                            // and use this one ...
                            s.append(quoteCh);
                        } else {
                            // A lone quote only ends quoting. Characters up to the next separator
                            // still join the same field, so "a"b gives ab.
                            inQuotedField = false;
                        }
                        start = false;
                    } else if ((!inQuotedField) && ((char)c == '\n')) {
                        // extra break for SAXy style
                        callback.field(s.toString());
                        s.delete(0, s.length());
                        // Every line break outside quotes emits a field first, so an empty line in
                        // the middle yields a record with one empty field: a\n\nb gives [a], [""],
                        // [b].
                        callback.endRecord();
                        // Reset so that a final line break does not add an empty record at the
                        // end.
                        start = true;
                    } else if ((!inQuotedField) && ((char)c == '\r')) {
                        // like '\n', but ignored
                        // nothing to do (> RFC 4180)
                    } else {
                        // any normal char
                        s.append((char)c);
                        start = false;
                    }
                }
                // Flushes the last record when the data does not end with a line break. An
                // unterminated quoted field is emitted with what was read. Empty input emits no
                // record.
                if (!start) {
                    callback.field(s.toString());
                    callback.endRecord();
                }
            }
            // Called even for a null reader, and also after an abort.
            callback.eof();
        }
    }

    /**
     * Convenient method if you have CSV in a string.
     * Please refer also to the description of {@link #parse(Reader, char, char, com.id.shared.app.util.CsvUtils.CsvParseCallback) parse(Reader, ...)}
     * @param csvString The full CSV source.
     * @param sepCh character separating the fields.
     * @param quoteCh character actiing as delimiter, if optional or needed quoting is applied.
     * @param callback All the callbacks to get the info of the data records, one by one, and also to control the process.
     */
    public static void parse(final CharSequence csvString, final char sepCh, final char quoteCh,
            final CsvParseCallback callback) {
        // Same check as in the Reader variant, done before the null checks.
        if (sepCh == quoteCh) {
            throw new IllegalStateException("CsvUtil.parse(): sep and quote character must not be the same!");
        }
        if (callback != null) {
            if (csvString != null) {
                char c;
                boolean inQuotedField = false;
                int i = 0;
                int l = csvString.length();
                // Empty input skips the loop: no field and no record, only eof().
                boolean hasNextChar = l > 0;
                StringBuilder s = new StringBuilder();
                boolean start = true;
                while (hasNextChar && !callback.aborted()) {
                    // The post-increment leaves i on the lookahead character, so charAt(i) below
                    // peeks without consuming.
                    c = csvString.charAt(i++);
                    hasNextChar = l > i;
                    if ((!inQuotedField) && (c == sepCh)) {
                        // field separator char (comma)
                        // normal state, leave it out
                        callback.field(s.toString());
                        s.delete(0, s.length());
                        start = false;
                    } else if ((!inQuotedField) && (c == quoteCh)) {
                        // Determine, if it's a usual quote or an escaped quote character
                        //  (escaped if doubled and not within a quoted string).
                        // First look ahead to see if we start a quoted string:
                        if (hasNextChar && csvString.charAt(i) == quoteCh && s.length() > 0) {
                            //String after(ed) quote:
                            // doubled quotes (see RFC 4180), skip this one and process only one as a "data" char
                            s.append(quoteCh);
                            // The pre-increment skips the second quote of the pair; hasNextChar
                            // must be recomputed because i moved.
                            hasNextChar = l > ++i;
                        } else {
                            // we're now in a quoted field
                            // start of a quoted field,
                            // possibly empty field
                            inQuotedField = true;
                        }
                        start = false;
                    } else if (inQuotedField && (c == quoteCh)) {
                        // end of quoted String or a quote inside of a quoted field
                        // We need to lookahead one:
                        if (hasNextChar && csvString.charAt(i) == quoteCh) {
                            // doubled quotes (see RFC 4180), skip this one and process only one
                            // use this char as a char of data
                            s.append(quoteCh);
                            // Same skip for a doubled quote inside a quoted field; a single quote
                            // ends quoting.
                            hasNextChar = l > ++i;
                        } else {
                            inQuotedField = false;
                        }
                        start = false;
                    } else if ((!inQuotedField) && (c == '\n')) {
                        // extra break for SAXy style
                        callback.field(s.toString());
                        s.delete(0, s.length());
                        callback.endRecord();
                        // Same rules as in the Reader variant: a trailing line break adds no empty
                        // record.
                        start = true;
                    } else if ((!inQuotedField) && (c == '\r')) {
                        // like '\n', but ignored
                        // normal state, leave it out
                    } else {
                        // any normal char
                        s.append(c);
                        start = false;
                    }
                }
                // Flushes an unterminated last line, also after an abort.
                if (!start) {
                    callback.field(s.toString());
                    callback.endRecord();
                }
            }
            callback.eof();
        }

    }

    /**
     * Parses a CSV string into a List of lines where every element is again a List of String containing the values (fields).
     * @param csvString The CSV data.
     * @param sepCh The separator character.
     * @param quoteCh The quote character.
     * @return a list of lines from the CSV data; each line is represented as a List&lt;String&gt;.
     */
    public static List<List<String>> parse(final CharSequence csvString, final char sepCh, final char quoteCh) {
        // Lines are ArrayLists held in a LinkedList, so index access on the outer list is linear.
        List<List<String>> listOfLines = new LinkedList<List<String>>();
        CsvParseCallback cb = new CallbackForListLines(listOfLines);
        parse(csvString, sepCh, quoteCh, cb);
        return listOfLines;
    }

    /**
     * Parses CSV data from a Reader instance into a List of lines where every element is again a List of String containing the values (fields).
     * @param reader Your large or small CV data.
     * @param sepCh The separator character.
     * @param quoteCh The quote character.
     * @return a list of records from the CSV data; each line (record) is represented as a List&lt;String&gt;.
     * @throws java.io.IOException If the reader cannot read.
     */
    public static List<List<String>> parse(final Reader reader, final char sepCh, final char quoteCh)
            throws IOException{
        // The reader is read to its end but not closed.
        List<List<String>> listOfLines = new LinkedList<List<String>>();
        CsvParseCallback cb = new CallbackForListLines(listOfLines);
        parse(reader, sepCh, quoteCh, cb);
        return listOfLines;
    }

    /**
     * Parses the first record to a List of String containing the values (fields).
     * @param csvString The CSV data.
     * @param sepCh The separator character.
     * @param quoteCh The quote character.
     * @param listOfValues The list to which the values are added. Default: new list.
     * @return the list of the values of the first record.
     */
    public static List<String> parseOneRecord(final CharSequence csvString, final char sepCh, final char quoteCh,
            List<String> listOfValues) {
        // A passed list is appended to, not cleared.
        if (listOfValues == null) {
            listOfValues = new LinkedList<String>();
        }
        // The callback aborts after the first endRecord(), so only the first record is read. Empty
        // input leaves the list unchanged.
        CsvParseCallback cb = new CallbackForOneRecord(listOfValues);
        parse(csvString, sepCh, quoteCh, cb);
        return listOfValues;
    }

    /**
     * Parses the first record to a List of String containing the values (fields).
     * @param reader The CSV data.
     * @param sepCh The separator character.
     * @param quoteCh The quote character.
     * @param listOfValues The list to which the values are added. Default: new list.
     * @return the list of the values of the first record.
     * @throws java.io.IOException If the reader cannot read.
     */
    public static List<String> parseOneRecord(final Reader reader, final char sepCh, final char quoteCh,
            List<String> listOfValues)
            throws IOException {
        if (listOfValues == null) {
            listOfValues = new LinkedList<String>();
        }
        CsvParseCallback cb = new CallbackForOneRecord(listOfValues);
        // Because of the one-character lookahead, the reader has already consumed the first
        // character of the second record when this returns.
        parse(reader, sepCh, quoteCh, cb);
        return listOfValues;
    }

    /*
     * Internal CSV callback classes
     */

    /**
     * Callback for parsing lines into a List of Lines,
     * each line as a List of String
     */
    private static class CallbackForListLines implements CsvParseCallback {

        /**
         * Creates new CallbackForListLines
         */
        CallbackForListLines(List<List<String>> list) {
            // Filled in place; this is the same instance the caller returns.
            this.list = list;
        }

        private List<List<String>> list;
        /**
         * Replaced on each endRecord(), so stored lines never share a list.
         */
        private List<String> currentLine = new ArrayList<String>();

        public void field(String value) {
            currentLine.add(value);
        }

        public void endRecord() {
            list.add(currentLine);
            currentLine = new ArrayList<String>();
        }

        public void eof() {
            // Drops the pending line. Any field() after eof() would throw NullPointerException, so
            // an instance serves one parse only.
            currentLine = null;
        }

        public boolean aborted() {
            return false;
        }
    }

    /**
     * Callback class for parsing one line
     */
    private static class CallbackForOneRecord implements CsvParseCallback {

        /**
         * Creates a new instance of CallbackForOneRecord
         */
        CallbackForOneRecord(List<String> stringList) {
            this.line = stringList;
        }

        private List<String> line;
        /**
         * Set by the first endRecord(); the parser checks it before the next character.
         */
        private boolean abort = false;

        public void field(String value) {
            line.add(value);
        }

        public void endRecord() {
            // ignoring the next records
            // -> abort
            abort = true;
        }

        public void eof() {}

        public boolean aborted() {
            // if endRecord() has been called, this returns true:
            return abort;
        }
    }

    /**
     *  Callback class for counting the number of records only.
     *  Values of fields are thrown away
     */
    private static class CallbackForRecordCountOnly implements CsvParseCallback {

        /**
         * Creates a new instance of CallbackForRecordCountOnly
         */
        CallbackForRecordCountOnly() {}

        private int count = 0;

        public void field(String value) {}

        public void endRecord() {
            // Counts endRecord() calls: "a\nb" and "a\nb\n" both give 2, "\n" gives 1, and empty
            // input gives 0.
            count++;
        }

        public void eof() {}

        /**
         * After parsing, this returns the number of counted records
         * @return The count of endRecord() calls
         */
        public int getCount() {
            return count;
        }

        public boolean aborted() {
            return false;
        }
    }

    /*
     * Usual convenient methods
     */

    /**
     * A convenient shortcut method to count records.
     * Internally, it calls {@link #parse(CharSequence, char, char, com.id.shared.app.util.CsvUtils.CsvParseCallback) parse(CharSequence, ...)}
     * with a CallbackForRecordCountOnly instance as callback parameter.
     * @param csvString The whole CSV data as a long string.
     * @param sepCh The separator character.
     * @param quoteCh The quote character.
     * @return the number of records (lines) in the CSV string
     */
    public static int countRecordsOnly(final CharSequence csvString, final char sepCh, final char quoteCh) {
        // Uses the full quoting rules, so line breaks inside quotes do not add records.
        CallbackForRecordCountOnly callback = new CallbackForRecordCountOnly();
        parse(csvString, sepCh, quoteCh, callback);
        return callback.getCount();
    }

    /**
     * A convenient shortcut method to count records.
     * Internally, it calls {@link #parse(Reader, char, char, com.id.shared.app.util.CsvUtils.CsvParseCallback) parse(Reader, ...)}
     * with a CallbackForRecordCountOnly instance as callback parameter.
     * @param reader The whole CSV data.
     * @param sepCh The separator character.
     * @param quoteCh The quote character.
     * @return the number of records (lines) in the CSV data
     * @throws java.io.IOException If the reader cannot read.
     */
    public static int countRecordsOnly(final Reader reader, final char sepCh, final char quoteCh)
            throws IOException {
        CallbackForRecordCountOnly callback = new CallbackForRecordCountOnly();
        parse(reader, sepCh, quoteCh, callback);
        return callback.getCount();
    }

    /*
     * Generating/writing/composing/quoting
     */

    /**
     * Checks, if a CSV string has to be quoted/delimited
     * @param unquoted The source string
     * @param sep The separator character
     * @param quote The quote character
     * @return true, if the data must be quoted in the file format
     */
    public static boolean mustQuote(final CharSequence unquoted, final char sep, final Character quote) {
        boolean needsQuotes = false;
        // With a null quote, nothing is ever quoted.
        if (quote != null) {
            // unquoted must not be null when a quote is given.
            final int l = unquoted.length();
            for (int i = 0; i < l; i++) {
                final char c = unquoted.charAt(i);
                // A quote character forces quoting only at position 0. Elsewhere quote() doubles
                // it, and the parser reads a""b back as a"b without enclosing quotes. A \r also
                // forces quoting, since the parser drops it outside quotes.
                if (
                        (i == 0 && c == quote)      // beginning with the quote char
                        || c == sep               // contains the separator char
                        || c == '\n'               // contains a line break character
                        || c == '\r'               // contains a carriage return character
                        ) {
                    // we need quotes
                    needsQuotes = true;
                    break;
                }
            }
        } else {
            needsQuotes = false;
        }
        return needsQuotes;
    }

    /**
     * Writes quoted data; makes a block of quoted data as a CSV string field value.
     * @param unquoted The source string.
     * @param sep The separator character
     * @param quote The quote character
     * @param dest The target to where the quoted data is written.
     */
    public static void quote(final CharSequence unquoted, final char sep, final Character quote, final Appendable dest)
            throws IOException {
        // Without a quote character the value is written as is; a contained separator or line
        // break then reads back as a field or record boundary.
        if (quote == null) {
            dest.append(unquoted);
        } else {
            boolean needsQuotes = mustQuote(unquoted, sep, quote);
            if (needsQuotes) {
                dest.append(quote);
            }
            final int l = unquoted.length();
            char c;
            for (int i = 0; i < l; i++) {
                c = unquoted.charAt(i);
                // Every quote character is doubled, with or without enclosing quotes: "x becomes
                // """x" and a"b becomes a""b.
                if (c == quote) {
                    dest.append(quote).append(quote);
                } else {
                    dest.append(c);
                }
            }
            if (needsQuotes) {
                dest.append(quote);
            }
        }
    }

    /**
     * Makes a block of quoted data as a CSV string field value.
     * @param unquoted The source string
     * @param sep The separator character
     * @param quote The quote character
     * @return the quoted string
     */
    public static CharSequence quote(final CharSequence unquoted, final char sep, final Character quote) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            quote(unquoted, sep, quote, stringBuilder);
        } catch (IOException iox) {
            // cannot occur on StringBuilder, but cover the case anyway
            throw new RuntimeException(iox);
        }
        // Returns the builder itself, not a String copy.
        return stringBuilder;
    }

    /**
     * Writes a quoted CSV line into an appendable (with or without data added).
     * @param values The values which will be separated automatically.
     * @param sep The separator character.
     * @param quote The quote character. Use null if you don't want quotes,
     * @param dest The Appendable to write the CSV line to.
     * @throws java.io.IOException Only on the Appendable level, not specific to CSV
     */
    public static void write(final List<? extends CharSequence> values, final char sep,
            final Character quote, final Appendable dest) throws IOException {
        // No line terminator is appended; callers separate lines themselves. An empty list writes
        // nothing.
        boolean first = true;
        for (CharSequence s : values) {
            if (first) {
                // no separator on the left at the beginning
                first = false;
            } else {
                // in the middle or end, we need the separator before or after the value
                dest.append(sep);
            }
            quote(s, sep, quote, dest);
        }
    }

    /**
     * Composes a quoted CSV line suitable as a new line for the data file or database or something.
     *
     * @param values The values which will be separated automatically.
     * @param sep The separator character.
     * @param quote The quote character. May be null if you don't want quote characters.
     * @return The CSV line which can be added to a data file or database or ...
     */
    public static CharSequence write(final List<? extends CharSequence> values, final char sep,
            final Character quote) {
        // Same composition as the Appendable variant, into a new builder that is returned as is.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            boolean first = true;
            for (CharSequence s : values) {
                if (first) {
                    // no sep at the beginning
                    first = false;
                } else {
                    // in the middle, we need the separator
                    stringBuilder.append(sep);
                }
                quote(s, sep, quote, stringBuilder);
            }
        } catch (IOException iox) {
            // cannot occur on StringBuilder, but cover the case anyway
            throw new RuntimeException(iox);
        }
        return stringBuilder;
    }

}
