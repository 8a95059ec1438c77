/*
 * Wraps a StringBuilder and forwards every call to it, returning this from each mutating method so
 * calls chain as they do on StringBuilder. Only the append and insert overloads that take a
 * CharSequence, Object, String or StringBuffer check for null, and they skip the call, so a null
 * adds nothing instead of the letters "null". The primitive and char[] overloads and every query
 * pass straight through. Because it implements CharSequence, the wrapper can be given to APIs that
 * only read characters.
 */
package com.id.shared.app.util;

/**
 * A {@code StringBuilder} proxy that treats appending or inserting {@code null}
 * objects and strings as a no-op instead of adding the text "null".
 */
public class NullStringBuilder implements CharSequence {
    /**
     * The single backing buffer. All text and capacity live here, and the wrapper keeps no state
     * of its own.
     */
    private StringBuilder stringBuilder;

    public NullStringBuilder() {
        // Starts from an empty StringBuilder with StringBuilder's default capacity.
        this(new StringBuilder());
    }

    /**
     * Keeps the given builder by reference, so later edits made through either the wrapper or the
     * caller's builder show in both.
     */
    public NullStringBuilder(StringBuilder stringBuilder) {
        this.stringBuilder = stringBuilder;
    }

    public NullStringBuilder append(boolean b) {
        this.stringBuilder.append(b);
        return this;
    }

    public NullStringBuilder append(char c) {
        this.stringBuilder.append(c);
        return this;
    }

    public NullStringBuilder append(char[] str, int offset, int len) {
        this.stringBuilder.append(str, offset, len);
        return this;
    }

    /**
     * The char[] overloads have no null check, and the array is forwarded as it is.
     */
    public NullStringBuilder append(char[] str) {
        this.stringBuilder.append(str);
        return this;
    }

    public NullStringBuilder append(CharSequence s, int start, int end) {
        // When s is null, nothing is appended and start and end are never checked, so an
        // out-of-range pair throws only for non-null input.
        if (s != null)
            this.stringBuilder.append(s, start, end);
        return this;
    }

    public NullStringBuilder append(CharSequence s) {
        if (s != null)
            this.stringBuilder.append(s);
        return this;
    }

    public NullStringBuilder append(double d) {
        this.stringBuilder.append(d);
        return this;
    }

    public NullStringBuilder append(float f) {
        this.stringBuilder.append(f);
        return this;
    }

    public NullStringBuilder append(int i) {
        this.stringBuilder.append(i);
        return this;
    }

    public NullStringBuilder append(long lng) {
        this.stringBuilder.append(lng);
        return this;
    }

    /**
     * Null is dropped here, while a non-null object is appended as its toString() text, so an
     * Integer 7 adds "7".
     */
    public NullStringBuilder append(Object obj) {
        if (obj != null)
            this.stringBuilder.append(obj);
        return this;
    }

    public NullStringBuilder append(String str) {
        if (str != null)
            this.stringBuilder.append(str);
        return this;
    }

    public NullStringBuilder append(StringBuffer sb) {
        if (sb != null)
            this.stringBuilder.append(sb);
        return this;
    }

    /**
     * Adds one char, or two for a code point outside the Basic Multilingual Plane, so length() can
     * grow by 2.
     */
    public NullStringBuilder appendCodePoint(int codePoint) {
        this.stringBuilder.appendCodePoint(codePoint);
        return this;
    }

    public int capacity() {
        return this.stringBuilder.capacity();
    }

    public char charAt(int index) {
        return this.stringBuilder.charAt(index);
    }

    public int codePointAt(int index) {
        return this.stringBuilder.codePointAt(index);
    }

    public int codePointBefore(int index) {
        return this.stringBuilder.codePointBefore(index);
    }

    public int codePointCount(int beginIndex, int endIndex) {
        return this.stringBuilder.codePointCount(beginIndex, endIndex);
    }

    public NullStringBuilder delete(int start, int end) {
        this.stringBuilder.delete(start, end);
        return this;
    }

    public NullStringBuilder deleteCharAt(int index) {
        this.stringBuilder.deleteCharAt(index);
        return this;
    }

    public void ensureCapacity(int minimumCapacity) {
        this.stringBuilder.ensureCapacity(minimumCapacity);
    }

    @Override
    public boolean equals(Object o) {
        // Equality comes from StringBuilder, which keeps Object's identity equals. The result is
        // true only when both wrappers share one builder instance or o is that very instance;
        // equal text alone is not enough.
        if (o instanceof NullStringBuilder)
            return this.stringBuilder.equals(((NullStringBuilder) o).stringBuilder);

        if (o instanceof StringBuilder)
            return this.stringBuilder.equals(o);

        return false;
    }

    public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
        this.stringBuilder.getChars(srcBegin, srcEnd, dst, dstBegin);
    }

    @Override
    public int hashCode() {
        // Identity hash of the backing builder, which matches the identity-based equals above.
        return this.stringBuilder.hashCode();
    }

    public int indexOf(String str, int fromIndex) {
        return this.stringBuilder.indexOf(str, fromIndex);
    }

    public int indexOf(String str) {
        return this.stringBuilder.indexOf(str);
    }

    public NullStringBuilder insert(int offset, boolean b) {
        this.stringBuilder.insert(offset, b);
        return this;
    }

    public NullStringBuilder insert(int offset, char c) {
        this.stringBuilder.insert(offset, c);
        return this;
    }

    public NullStringBuilder insert(int offset, char[] str, int strOffset, int len) {
        this.stringBuilder.insert(offset, str, strOffset, len);
        return this;
    }

    public NullStringBuilder insert(int offset, char[] str) {
        this.stringBuilder.insert(offset, str);
        return this;
    }

    /**
     * A null s returns before StringBuilder checks dstOffset, start and end, so a bad offset
     * throws only for non-null input.
     */
    public NullStringBuilder insert(int dstOffset, CharSequence s, int start, int end) {
        if (s != null)
            this.stringBuilder.insert(dstOffset, s, start, end);
        return this;
    }

    public NullStringBuilder insert(int dstOffset, CharSequence s) {
        if (s != null)
            this.stringBuilder.insert(dstOffset, s);
        return this;
    }

    public NullStringBuilder insert(int offset, double d) {
        this.stringBuilder.insert(offset, d);
        return this;
    }

    public NullStringBuilder insert(int offset, float f) {
        this.stringBuilder.insert(offset, f);
        return this;
    }

    public NullStringBuilder insert(int offset, int i) {
        this.stringBuilder.insert(offset, i);
        return this;
    }

    public NullStringBuilder insert(int offset, long l) {
        this.stringBuilder.insert(offset, l);
        return this;
    }

    /**
     * As with append(Object), a null obj leaves the text unchanged, and the offset is not checked.
     */
    public NullStringBuilder insert(int offset, Object obj) {
        if (obj != null)
            this.stringBuilder.insert(offset, obj);
        return this;
    }

    public NullStringBuilder insert(int offset, String str) {
        if (str != null)
            this.stringBuilder.insert(offset, str);
        return this;
    }

    public int lastIndexOf(String str, int fromIndex) {
        return this.stringBuilder.lastIndexOf(str, fromIndex);
    }

    public int lastIndexOf(String str) {
        return this.stringBuilder.lastIndexOf(str);
    }

    public int length() {
        return this.stringBuilder.length();
    }

    public int offsetByCodePoints(int index, int codePointOffset) {
        return this.stringBuilder.offsetByCodePoints(index, codePointOffset);
    }

    /**
     * Unlike the append and insert overloads, str is passed on without a null check.
     */
    public NullStringBuilder replace(int start, int end, String str) {
        this.stringBuilder.replace(start, end, str);
        return this;
    }

    public NullStringBuilder reverse() {
        this.stringBuilder.reverse();
        return this;
    }

    public void setCharAt(int index, char ch) {
        this.stringBuilder.setCharAt(index, ch);
    }

    public void setLength(int newLength) {
        this.stringBuilder.setLength(newLength);
    }

    /**
     * StringBuilder returns a new String for the range, so later edits to the builder do not
     * change the returned value.
     */
    public CharSequence subSequence(int begin, int end) {
        return this.stringBuilder.subSequence(begin, end);
    }

    public String substring(int start, int end) {
        return this.stringBuilder.substring(start, end);
    }

    public String substring(int start) {
        return this.stringBuilder.substring(start);
    }

    /**
     * Takes a snapshot of the current text, and the wrapper stays usable afterwards.
     */
    public String toString() {
        return this.stringBuilder.toString();
    }

    public void trimToSize() {
        this.stringBuilder.trimToSize();
    }

}
