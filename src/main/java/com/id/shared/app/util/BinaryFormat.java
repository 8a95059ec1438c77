/*
 * Writes long and int values, arrays of them, and double bit patterns as strings of '0' and '1'
 * with the least significant bit first, and parses such strings back to a Long. The static format
 * methods produce the raw bit text: 64 characters per long and 32 per int. The instance format
 * methods call them, and then formatPostProcessing truncates to the maximum digit count, pads to
 * the minimum, inserts grouping signs and fills the FieldPosition, in that order. Parsing removes
 * the grouping signs and undoes the bit order, and the shared one-element arrays and parse buffer
 * are only written inside synchronized methods.
 */
package com.id.shared.app.util;

import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Provides formatting of longs as binary datastream. This stream
 * may be an easy readable one, by setting a groupingSign.
 * <p>
 * NOTE:<br/>
 * Be aware not to use all available bits in the long. Otherwise, parsing
 * cannot read back a long which uses all bits, as the long persists as a
 * negative number. And a negative long seems to be too big for a positive one...
 */
public class BinaryFormat
        extends NumberFormat
{
    /**
     * Characters per group between grouping signs; a negative setting is stored as 0, which turns
     * grouping off.
     */
    private int groupingSize = 8;
    private char groupingSign = '.';
    /**
     * For the minimum and maximum digit counts, 0 means no padding and no truncation.
     */
    private int minimumIntegerDigits = 0;
    private char minimumIntegerDigitsFillChar = '0';
    private int maximumIntegerDigits = 0;

    /**
     * One-element holders let a single value reuse the array formatting path; they are shared, so
     * only the synchronized single-value methods write them.
     */
    private final long[] singleLongValue = new long[]{0};
    private final int[] singleIntValue = new int[]{0};
    /**
     * Reused across parse calls and cleared at the start of each, which is why parse is
     * synchronized.
     */
    private final StringBuilder parseBuffer = new StringBuilder();

    public BinaryFormat()
    {
        // Replaces the '.' field default with the default locale's grouping separator; grouping
        // itself stays off until setGroupingUsed(true).
        setGroupingSign(null);
        setGroupingUsed(false);
    }

    //<editor-fold defaultstate="collapsed" desc="Formatter Methods">
    @Override
    public synchronized StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos)
    {
        singleLongValue[0] = number;
        return format(singleLongValue, toAppendTo, pos);
    }

    public synchronized StringBuffer format(int number, StringBuffer toAppendTo, FieldPosition pos)
    {
        singleIntValue[0] = number;
        return format(singleIntValue, toAppendTo, pos);
    }

    public StringBuffer format(long[] number, StringBuffer toAppendTo, FieldPosition pos)
    {
        StringBuffer builder = toAppendTo;
        if (builder == null)
        {
            builder = new StringBuffer();
        }
        // The length before formatting marks where this value's text starts, so post-processing
        // leaves text already in the buffer untouched.
        int initialStringLength = builder.length();
        format(number, builder);
        formatPostProcessing(builder, initialStringLength, pos);
        return builder;
    }

    public StringBuffer format(int[] number, StringBuffer toAppendTo, FieldPosition pos)
    {
        StringBuffer builder = toAppendTo;
        if (builder == null)
        {
            builder = new StringBuffer();
        }
        // Same start marker as in the long[] version.
        int initialStringLength = builder.length();
        format(number, builder);
        formatPostProcessing(builder, initialStringLength, pos);
        return builder;
    }

    private void formatPostProcessing(StringBuffer builder, int initialStringLength, FieldPosition pos)
    {
        //preparation
        int formattedLength = builder.subSequence(initialStringLength, builder.length()).length();
        //1st: check limit of maximum integer digits
        if (hasMaximumIntegerDigits() && formattedLength > getMaximumIntegerDigits())
        {
            // Keeps the first characters, which hold the low bits: with a maximum of 8, the value
            // 6 becomes 01100000.
            builder.setLength(initialStringLength + getMaximumIntegerDigits());
        }
        //2nd: fill up to minimum integer digits
        if (hasMinimumIntegerDigits() && formattedLength < getMinimumIntegerDigits())
        {
            // The fill goes at the end, the high-bit side; the setters keep the minimum no larger
            // than a positive maximum, so padding never undoes truncation.
            int fillSize = getMinimumIntegerDigits() - formattedLength;
            char fillChar = getMinimumIntegerDigitsFillChar();
            for (int fillIndex = 0; fillIndex < fillSize; fillIndex++)
            {
                builder.append(fillChar);
            }
        }
        //3rd: grouping, if set up so
        if (isGroupingUsed() && hasGroupingSize())
        {
            int groupingSize = getGroupingSize();
            char groupingSign = getGroupingSign();
            // Starts one group past the value's start and steps groupingSize + 1 to skip the sign
            // just inserted; the length test stops before a trailing sign, so 16 characters with
            // size 8 get one sign at offset 8 and become 17 characters.
            for (int writeIndex = initialStringLength + groupingSize;
                    builder.length() > writeIndex;
                    writeIndex += groupingSize + 1)
            {
                builder.insert(writeIndex, groupingSign);
            }
        }
        //4th: set back position if required
        if (pos != null && pos.getField() == 0)
        {
            // Field 0 is NumberFormat.INTEGER_FIELD; the whole appended span, grouping signs
            // included, is reported as the integer part.
            pos.setBeginIndex(initialStringLength);
            pos.setEndIndex(builder.length());
        }
    }

    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos)
    {
        // Formats the raw IEEE 754 bits as a long, so a double always yields 64 characters with
        // the sign bit last.
        return format(Double.doubleToRawLongBits(number), toAppendTo, pos);
    }

    @Override
    public StringBuffer format(Object number, StringBuffer toAppendTo, FieldPosition pos)
    {
        if (number instanceof long[])
        {
            return format((long[]) number, toAppendTo, pos);
        }
        else if (number instanceof int[])
        {
            return format((int[]) number, toAppendTo, pos);
        }
        else
        {
            // Other values go to NumberFormat's own dispatch, which sends whole-number Number
            // values to format(long), so an Integer gives 64 characters rather than 32, sends
            // other Number values to format(double) and rejects non-numbers.
            return super.format(number, toAppendTo, pos);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Parser Methods">
    @Override
    public synchronized Long parse(String source, ParsePosition parsePosition)
    {
        boolean hasParsePosition = (parsePosition != null);
        //check possible null pointer values
        if (source == null)
        {
            if (hasParsePosition)
            {
                // The error index is the requested start; the index itself is not moved on any
                // failure.
                parsePosition.setErrorIndex(parsePosition.getIndex());
            }
            return null;
        }
        //exec check if current parsePosition is a valid one - if doesn't exists, use index = 0
        int initialIndex = 0;
        if (hasParsePosition)
        {
            initialIndex = parsePosition.getIndex();
            // Rejects a start outside the string; without a ParsePosition, parsing starts at 0 and
            // an empty source ends as an empty buffer below.
            if (initialIndex < 0 || initialIndex >= source.length())
            {
                parsePosition.setErrorIndex(initialIndex);
                return null;
            }
        }
        //now moving on...
        parseBuffer.setLength(0);
        boolean hasGroupingSign = isGroupingUsed();
        char groupingSign = getGroupingSign();

        // Only the first run of '0', '1' and, when grouping is on, the grouping sign is read. If
        // the text starts with any other character, split yields an empty first part, so "x0101"
        // fails while "0101x" parses as 10.
        String unEditedSource = source.substring(initialIndex);
        //now get the allowed and relevant part of the string
        String[] parts = unEditedSource.split(
                "[^01"
                + (hasGroupingSign ? TextUtils.createRegularExpressionFromString4inBracketUse(String.valueOf(groupingSign)) : "")
                + "]+");
        //split yields no parts at all if the source has no allowed character
        if (parts.length > 0)
        {
            String part = parts[0];
            parseBuffer.append(part);
        }

        //final check of parseBuffer if not empty
        int fullPartLength = parseBuffer.length();
        if (hasGroupingSign)
        {
            // Walks backwards so deleting a character does not shift the ones still to be checked.
            for (int rIndex = fullPartLength - 1; rIndex >= 0; rIndex--)
            {
                if (parseBuffer.charAt(rIndex) == groupingSign)
                {
                    parseBuffer.deleteCharAt(rIndex);
                }
            }
        }
        if (parseBuffer.length() == 0)
        {
            if (hasParsePosition)
            {
                parsePosition.setErrorIndex(initialIndex);
            }
            return null;
        }

        //bit reversement and return result
        Long result = Long.valueOf(parseBuffer.reverse().toString(), 2);
        // The buffer was reversed to put the high bit first for Long.valueOf, so "011" becomes
        // "110", which is 6. fullPartLength still counts the removed grouping signs, so the index
        // moves past them. A 64-character text whose last character is '1' overflows, and the
        // NumberFormatException from Long.valueOf propagates to the caller.
        if (hasParsePosition)
        {
            parsePosition.setIndex(initialIndex + fullPartLength);
            parsePosition.setErrorIndex(-1);
        }
        return result;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Number Settings Methods">
    @Override
    public void setMinimumFractionDigits(int newValue) throws UnsupportedOperationException
    {
        // Fraction settings are refused outright, and the matching getters report 0.
        throw new UnsupportedOperationException("Binary format has no fraction.");
    }

    @Override
    public void setMaximumFractionDigits(int newValue) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Binary format has no fraction.");
    }

    /**
     * Setting this parse integer only to false won't have any effect. This format will
     * always use integer values.
     *
     * @param parseIntegerOnly ignored
     */
    @Override
    public void setParseIntegerOnly(boolean parseIntegerOnly)
    {
        super.setParseIntegerOnly(true);
    }

    @Override
    public int getMinimumFractionDigits()
    {
        return 0;
    }

    /**
     * Always returns true.
     *
     * @return true
     */
    @Override
    public boolean isParseIntegerOnly()
    {
        return true;
    }

    @Override
    public int getMaximumFractionDigits()
    {
        return 0;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Static Format">
    public static String formatStatic(long numberToFormat)
    {
        // Static, so none of the instance settings apply; the result is the raw 64-character text.
        return format(numberToFormat, (Appendable) null).toString();
    }

    public static String formatStatic(int numberToFormat)
    {
        return format(numberToFormat, (Appendable) null).toString();
    }

    public static String format(long[] numbersToFormat)
    {
        return format(numbersToFormat, (Appendable) null).toString();
    }

    public static String format(int[] numbersToFormat)
    {
        return format(numbersToFormat, (Appendable) null).toString();
    }

    public static <T extends Appendable> T format(long[] numbersToFormat, T appender) throws RuntimeException
    {
        T target = appender;
        if (target == null)
        {
            target = (T) new StringBuilder();
        }
        // A null or empty array returns the target unchanged, which is an empty StringBuilder when
        // none was given.
        if (numbersToFormat == null || numbersToFormat.length == 0)
        {
            return target;
        }
        // Blocks are written back to back with no separator, 64 characters per element.
        for (int i = 0; i < numbersToFormat.length; i++)
        {
            format(numbersToFormat[i], target);
        }
        return target;
    }

    public static <T extends Appendable> T format(int[] numbersToFormat, T appender) throws RuntimeException
    {
        T target = appender;
        if (target == null)
        {
            target = (T) new StringBuilder();
        }
        if (numbersToFormat == null || numbersToFormat.length == 0)
        {
            return target;
        }
        for (int i = 0; i < numbersToFormat.length; i++)
        {
            format(numbersToFormat[i], target);
        }
        return target;
    }

    public static <T extends Appendable> T format(long numberToFormat, T appender) throws RuntimeException
    {
        T target = appender;
        if (target == null)
        {
            target = (T) new StringBuilder();
        }
        // Reversing moves bit 0 to the top, so toBinaryString prints the low bits first. It drops
        // leading zeros, which are the original's trailing zeros, so those are written first and
        // the two parts add up to 64 characters: 6 gives one "0", then "11" followed by 61 zeros.
        long binaryFormatable = Long.reverse(numberToFormat);
        try
        {
            int numberOfLeadingZeros = Long.numberOfLeadingZeros(binaryFormatable);
            for (int leadIdx = 0; leadIdx < numberOfLeadingZeros; leadIdx++)
            {
                target.append("0");
            }
            if (numberToFormat != 0)
            {//conversion of 0 as binary string is '0', as this is already represented by leading zeros loop...
                target.append(Long.toBinaryString(binaryFormatable));
            }
        }
        catch (IOException ioe)
        {
            // Appendable.append may throw IOException; it is rethrown unchecked so callers need no
            // try block.
            throw new RuntimeException("Append-Operation failed on Appendable '" + target + "'!", ioe);
        }
        return target;
    }

    public static <T extends Appendable> T format(int numberToFormat, T appender) throws RuntimeException
    {
        T target = appender;
        if (target == null)
        {
            target = (T) new StringBuilder();
        }
        // Same scheme as the long version, with 32 characters per value.
        int binaryFormatable = Integer.reverse(numberToFormat);
        try
        {
            int numberOfLeadingZeros = Integer.numberOfLeadingZeros(binaryFormatable);
            for (int leadIdx = 0; leadIdx < numberOfLeadingZeros; leadIdx++)
            {
                target.append("0");
            }
            if (numberToFormat != 0)
            {//conversion of 0 as binary string is '0', as this is already represented by leading zeros loop...
                target.append(Integer.toBinaryString(binaryFormatable));
            }
        }
        catch (IOException ioe)
        {
            throw new RuntimeException("Append-Operation failed on Appendable '" + target + "'!", ioe);
        }
        return target;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Getter & Setter">
    public int getGroupingSize()
    {
        return groupingSize;
    }

    public void setGroupingSize(int groupingSize)
    {
        this.groupingSize = (groupingSize < 0 ? 0 : groupingSize);
    }

    private boolean hasGroupingSize()
    {
        return getGroupingSize() > 0;
    }

    public char getGroupingSign()
    {
        return groupingSign;
    }

    public void setGroupingSign(Locale locale)
    {
        Locale l = locale;
        if (l == null)
        {
            l = Locale.getDefault();
        }
        // Uses the locale's grouping separator from DecimalFormatSymbols.
        setGroupingSign((new DecimalFormatSymbols(l)).getGroupingSeparator());
    }

    public void setGroupingSign(char groupingSign)
    {
        this.groupingSign = groupingSign;
    }

    private boolean hasMinimumIntegerDigits()
    {
        return getMinimumIntegerDigits() > 0;
    }

    @Override
    public int getMinimumIntegerDigits()
    {
        return minimumIntegerDigits;
    }

    @Override
    public void setMinimumIntegerDigits(int minimumIntegerDigits)
    {
        // A positive maximum below the new minimum is raised to it; the two setters call each
        // other but stop after one step because the values then match.
        this.minimumIntegerDigits = (minimumIntegerDigits < 0 ? 0 : minimumIntegerDigits);
        if (hasMaximumIntegerDigits() && this.minimumIntegerDigits > getMaximumIntegerDigits())
        {
            setMaximumIntegerDigits(this.minimumIntegerDigits);
        }
    }

    private boolean hasMaximumIntegerDigits()
    {
        return getMaximumIntegerDigits() > 0;
    }

    @Override
    public int getMaximumIntegerDigits()
    {
        return maximumIntegerDigits;
    }

    @Override
    public void setMaximumIntegerDigits(int maximumIntegerDigits)
    {
        // A positive maximum below the minimum pulls the minimum down to it.
        this.maximumIntegerDigits = (maximumIntegerDigits < 0 ? 0 : maximumIntegerDigits);
        if (hasMaximumIntegerDigits() && this.maximumIntegerDigits < getMinimumIntegerDigits())
        {
            setMinimumIntegerDigits(this.maximumIntegerDigits);
        }
    }

    public char getMinimumIntegerDigitsFillChar()
    {
        return minimumIntegerDigitsFillChar;
    }

    public void setMinimumIntegerDigitsFillChar(char minimumIntegerDigitsFillChar)
    {
        this.minimumIntegerDigitsFillChar = minimumIntegerDigitsFillChar;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Equals - Methods">
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Compares NumberFormat's own settings first, then the five settings held in this class.
        if (!super.equals(obj))
        {
            return false;
        }
        if (!(obj instanceof BinaryFormat))
        {
            return false;
        }
        final BinaryFormat other = (BinaryFormat) obj;
        if (other.getGroupingSign() != this.getGroupingSign())
        {
            return false;
        }
        if (other.getGroupingSize() != this.getGroupingSize())
        {
            return false;
        }
        if (other.getMinimumIntegerDigits() != this.getMinimumIntegerDigits())
        {
            return false;
        }
        if (other.getMinimumIntegerDigitsFillChar() != this.getMinimumIntegerDigitsFillChar())
        {
            return false;
        }
        if (other.getMaximumIntegerDigits() != this.getMaximumIntegerDigits())
        {
            return false;
        }
        return true;
    }
//</editor-fold>
}
