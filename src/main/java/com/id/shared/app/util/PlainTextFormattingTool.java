package com.id.shared.app.util;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

/**
 * Einfache Formatierung für Textausgaben (z.B. Reports für <code>print</code>).
 */
public class PlainTextFormattingTool {

    /**
     * Default used by the no-argument constructor; only paragraph wrapping and borderedCaption
     * without an explicit width read the configured width.
     */
    protected static final int DEFAULT_LINE_WIDTH = 80;

    private int lineWidth;

    private StringBuilder buffer;

    private String[] header;
    /**
     * Collected by addRow and turned into text only by endTable; beginTable clears it.
     */
    private List<String[]> rows = new ArrayList<String[]>();

    private int[] tableWidths;
    /**
     * SPACE_ONY draws a spacer line of vertical bars and spaces between data rows, VISIBLE a full
     * border line, NONE nothing. No spacer ever follows the header or the last row.
     */
    public static enum TableRowPadding {
        NONE, VISIBLE, SPACE_ONY
    }
    /**
     * Not reset by beginTable, so a padding mode set for one table carries over to later tables.
     */
    private TableRowPadding tableRowPadding = TableRowPadding.NONE;
    private boolean[] centers;
    private boolean[] headercenters;
    private boolean omitTableHeader;

    /**
     * Konstruktor mit Standard-Zeilenlänge = 80 Zeichen.
     * 
     * @see #PlainTextFormattingTool(int)
     * @see #DEFAULT_LINE_WIDTH
     */
    public PlainTextFormattingTool() {
        this(DEFAULT_LINE_WIDTH);
    }

    /**
     * Konstruktor mit Zeilenlänge.
     * 
     * @param lineWidth Zeilenlänge für Absätze und Überschriften. Standard: 80 Zeichen.
     * @see #PlainTextFormattingTool()
     * @see #DEFAULT_LINE_WIDTH
     */
    public PlainTextFormattingTool(int lineWidth) {
        this.lineWidth = lineWidth;
        this.buffer = new StringBuilder();
    }

    /**
     * Hinzufügen von Zeichen für die Ausgabe.
     * 
     * @param string
     * @see #println(String)
     * @see #toString()
     */
    public void print(String string) {
        buffer.append(string);
    }

    /**
     * Hinzufügen von Zeichen für die Ausgabe einer Zeile.
     * @param string
     * @see #print(String)
     * @see #println()
     * @see #toString()
     */
    public void println(String string) {
        // Line ends are always CRLF, whatever the platform.
        buffer.append(string).append("\r\n");
    }

    /**
     * Ausgabe einer Leerzeile.
     * 
     * @see #println(String)
     * @see #toString()
     */
    public void println() {
        buffer.append("\r\n");
    }

    /**
     * Bilden einer mehrzeiligen Überschrift "echt" eingerahmt.
     * <p>
     * Der Betrag, den die Ergebniszeilen maximal lang sind, entspricht dem eingestellten Wert für
     * die Zeilenlänge.
     * 
     * @param fill Trennzeichen für die Überschriftrahmen
     * @param lines die Überschrift in beliebig vielen Zeilen
     * @see #borderedCaption(String, int, String...)
     */
    public void borderedCaption(String fill, String... lines) {
        borderedCaption(fill, lineWidth, lines);
    }

    /**
     * Bilden einer mehrzeiligen Überschrift "echt" eingerahmt.
     * 
     * @param fill Trennzeichen für die Überschriftrahmen
     * @param width maximale Ergebniszeilenlänge
     * @param lines die Überschrift in beliebig vielen Zeilen
     * @see #borderedCaption(String, String...)
     */
    public void borderedCaption(String fill, int width, String... lines) {
        // An empty or null fill falls back to "=", so the frame is never blank.
        if (fill == null || fill.length() == 0) {
            fill = "=";
        }
        if (lines == null || lines.length <= 0) {
            return;
        }
        // The top and bottom lines repeat fill width times; with a single-character fill they are
        // exactly width long.
        String surroundLine = StringUtils.repeat(fill, width);
        String leftLine = fill + " ";
        String rightLine = " " + fill;
        // Inner width left for the text between "X " and " X". Example: width 80 with fill "="
        // gives 80 - 2 - 2 = 76. StringUtils.center does not truncate, so a longer line makes its
        // row wider than the frame.
        int lineLen = width - leftLine.length() - rightLine.length();
        println(surroundLine);
        for (String line : lines) {
            print(leftLine);
            print(StringUtils.center(StringUtils.defaultString(line), lineLen, ' '));
            println(rightLine);
        }
        println(surroundLine);
    }

    /**
     * Bilden einer "echt" eingerahmter Überschrift in Breite des Inhalts.
     * <p>
     * Dies ist quasi eine Wrapper-Funktion für
     * {@link #borderedCaption(String, int, String...)}.
     * <p>
     * Hier wird standardmäßig ein um 4 größerer Betrag für <code>width</code> als für die
     * Ergebniszeilen berechnet.
     * 
     * @param fill Trennzeichen für die Überschriftrahmen
     * @param lines die Überschrift in beliebig vielen Zeilen
     */
    public void shortBorderedCaption(String fill, String... lines) {
        if (lines == null || lines.length <= 0) {
            return;
        }
        int maxlen = 0;
        for (String line : lines) {
            if (line != null && line.length() > maxlen) {
                maxlen = line.length();
            }
        }
        // The 4 covers the two-character left and right frame pieces of a single-character fill,
        // so the longest line fills the inner width exactly. Example: longest line "Summary" (7)
        // gives width 11 and inner width 7.
        borderedCaption(fill, maxlen + 4, lines);
    }

    /**
     * Ausgabe eines Absatzes.
     * 
     * @param text
     */
    public void paragraph(String text) {
        if (text != null && text.length() > 0) {
            // WordUtils.wrap(String, int) breaks with the system line separator, so line ends
            // inside a paragraph can differ from the CRLF that println appends.
            String wrappedText = WordUtils.wrap(text, lineWidth);
            println(wrappedText);
        }
        // The trailing blank line is written even for null or empty text.
        println();
    }

    /**
     * Ausgabe eines Absatzes ohne zu wrappen.
     * 
     * @param text
     */
    public void paragraphNoWrap(String text) {
        if (text != null && text.length() > 0) {
            println(text);
        }
        println();
    }

    /**
     * Normalisieren eines {@link Border}-Spezifikationsstrings.
     * <p>
     * Wenn <code>null</code> übergeben, wird ein {@link Border} vom Standardtyp geliefert.
     * <p>
     * Wenn mehr als 3 für einen {@link Border} spezifische Zeichen enthalten sind, wird nur der
     * Anfangsstring beachtet und auf 3 für einen {@link Border} spezifischen Zeichen gekappt.
     * 
     * @param borderSpec
     * @return nie <code>null</code>
     * @see #beginTable(String...)
     * @see #setTableWidths(int...)
     * @see #setCenter(boolean...)
     * @see #addRow(String...)
     * @see #endTable()
     */
    private Border normalizeBorder(String borderSpec) {
        Border border;
        // With one or two characters, the first is used as vertical, horizontal and crosspoint
        // alike. With three or more, the first three are vertical, horizontal and crosspoint in
        // that order, e.g. the default "|-+"; the rest is ignored.
        if (borderSpec == null || borderSpec.length() == 0) {
            border = new Border();
        } else if (borderSpec.length() >= 3) {
            border = new Border(borderSpec.charAt(0), borderSpec.charAt(1), borderSpec.charAt(2));
        } else {
            border = new Border(borderSpec.charAt(0));
        }
        return border;
    }

    /**
     * Beginn einer Ausgabetabelle.
     * 
     * @param header Spaltenüberschriften für die Tabellenausgabe
     * @see #setTableWidths(int...)
     * @see #setOmitTableHeader(boolean)
     * @see #setTableRowPadding(TableRowPadding)
     * @see #setCenter(boolean...)
     * @see #addRow(String...)
     * @see #endTable()
     */
    public void beginTable(String... header) {
        // Resets all per-table settings, so setTableWidths, setCenter, setHeaderCenter and
        // setOmitTableHeader must be called after this, not before. The padding mode is kept.
        this.header = header;
        rows.clear();
        tableWidths = null;
        centers = null;
        headercenters = null;
        omitTableHeader = false;
    }

    /**
     * Spezifikation der zu verwendenden Tabellenbreiten - z.B. für wohlformatierte Tabellen.
     * <p>
     * Wenn kein Wert gesetzt wird, werden die Breiten über die String-Länge der Überschriftinhalte
     * bzw. 10 hinreichend "geraten".
     * <p>
     * Wenn der Wert für die Inhalte über diesem Wert liegt, werden sie Zeilenweise umgebrochen.
     * 
     * @param tableWidths
     * @see #beginTable(String...)
     * @see #setOmitTableHeader(boolean)
     * @see #setTableRowPadding(TableRowPadding)
     * @see #setCenter(boolean...)
     * @see #addRow(String...)
     * @see #endTable()
     */
    public void setTableWidths(int... tableWidths) {
        // Minimum widths per column. Their count also fixes the column count, so extra cells in a
        // row are dropped and missing cells print empty. The array is kept by reference until
        // endTable.
        this.tableWidths = tableWidths;
    }

    /**
     * Zentrieren einzelner Spalten.
     * <p>
     * Es macht nur dann Sinn, dieses Property zu setzen, wenn alle bis auf eine oder da Default-
     * Verhalten ein anderes ist.
     * 
     * @param centers
     * @see #beginTable(String...)
     * @see #setTableWidths(int...)
     * @see #setOmitTableHeader(boolean)
     * @see #setTableRowPadding(TableRowPadding)
     * @see #setHeaderCenter(boolean...)
     * @see #addRow(String...)
     * @see #endTable()
     */
    public void setCenter(boolean... centers) {
        // Columns beyond the array are left-aligned.
        this.centers = centers;
    }

    /**
     * Zentrieren einzelner Spaltenüberschriften.
     * <p>
     * Es macht nur dann Sinn, dieses Property zu setzen, wenn alle bis auf eine oder da Default-
     * Verhalten ein anderes ist.
     * <p>
     * Das Default-Verhalten ist <code>true</code> für alle Spanltenüberschriften.
     * 
     * @param headercenters
     * @see #beginTable(String...)
     * @see #setTableWidths(int...)
     * @see #setOmitTableHeader(boolean)
     * @see #setTableRowPadding(TableRowPadding)
     * @see #setCenter(boolean...)
     * @see #addRow(String...)
     * @see #endTable()
     */
    public void setHeaderCenter(boolean... headercenters) {
        // Headings beyond the array stay centered.
        this.headercenters = headercenters;
    }

    /**
     * Gibt an, ob beim Rendern die Tabellenüberschriftzeile ausgelassen werden soll, so dass die
     * Spaltenbreitenbestimmung unabhängig von den Überschriften erfolgen kann.
     * 
     * @param omitTableHeader
     * @see #beginTable(String...)
     * @see #setTableWidths(int...)
     * @see #setTableRowPadding(TableRowPadding)
     * @see #setCenter(boolean...)
     * @see #addRow(String...)
     * @see #endTable()
     */
    public void setOmitTableHeader(boolean omitTableHeader) {
        // Only suppresses the printed heading text. The header row is still built and measured in
        // adjustWidths, so long headings still widen their columns.
        this.omitTableHeader = omitTableHeader;
    }

    /**
     * Gibt an, ab und wie nichtabschließende Zeilen gerendert werden.
     * 
     * @param tableRowPadding
     * @see #beginTable(String...)
     * @see #setTableWidths(int...)
     * @see #setOmitTableHeader(boolean)
     * @see #setCenter(boolean...)
     * @see #addRow(String...)
     * @see #endTable()
     */
    public void setTableRowPadding(TableRowPadding tableRowPadding) {
        this.tableRowPadding = tableRowPadding;
    }

    /**
     * Hinzufügen einer Zeile in Ausgabetabelle.
     * 
     * @param row Inhalte in den Spalten der Tabellenzeile
     * @see #beginTable(String...)
     * @see #setTableWidths(int...)
     * @see #setOmitTableHeader(boolean)
     * @see #setTableRowPadding(TableRowPadding)
     * @see #setCenter(boolean...)
     * @see #endTable()
     */
    public void addRow(String... row) {
        rows.add(row);
    }

    /**
     * Beendigen der aktuellen Tabellenausgabe unter Anwendung des Standardrahmens.
     * 
     * @see #beginTable(String...)
     * @see #setTableWidths(int...)
     * @see #setTableRowPadding(TableRowPadding)
     * @see #setCenter(boolean...)
     * @see #addRow(String...)
     */
    public void endTable() {
        endTable(null);
    }

    /**
     * Beendigen der aktuellen Tabellenausgabe unter Anwendung des mit <code>borderSpec</code>
     * spezifizierten Rahmens.
     * 
     * @param borderSpec ("rander specifier") ein für {@link Border} spezifischer String mit bis zu
     * drei Zeichen
     * @see #beginTable(String...)
     * @see #setTableWidths(int...)
     * @see #setTableRowPadding(TableRowPadding)
     * @see #setCenter(boolean...)
     * @see #addRow(String...)
     */
    public void endTable(String borderSpec) {
        formatTable(borderSpec);
    }

    /**
     * Data cells default to left-aligned, header cells to centered.
     */
    boolean getCenter(int index, boolean isHeader) {
        if (isHeader) {
            return getHeaderCenter(index);
        }
        return getNormalCenter(index);
    }

    private boolean getNormalCenter(int index) {
        boolean result = false;
        if (centers != null && index >= 0 && index < centers.length) {
            result = centers[index];
        }
        return result;
    }

    private boolean getHeaderCenter(int index) {
        boolean result = true;
        if (headercenters != null && index >= 0 && index < headercenters.length) {
            result = headercenters[index];
        }
        return result;
    }

    private void formatTable(String borderSpec) {
        Border border = normalizeBorder(borderSpec);
        // An empty widths array is treated like none.
        int[] widths = (tableWidths == null || tableWidths.length == 0) ? estimateTableWidths()
                : tableWidths;
        // Slot 0 always holds the header row, even when omitTableHeader is set, because that row
        // draws the top border.
        Row[] myRows = new Row[rows.size() + 1];
        myRows[0] = new Row(true, border, widths, header);
        for (int i = 0; i < rows.size(); i++) {
            myRows[i + 1] = new Row(border, widths, rows.get(i));
            // Marks the final data row so it draws the closing border. With no data rows, the
            // header's own bottom line closes the table.
            if (i + 1 == rows.size()) {
                myRows[i + 1].setLast(true);
            }
        }
        // Must run before rendering: every row gets the widest field width per column, so the
        // vertical borders line up.
        adjustWidths(widths, myRows);
        for (int i = 0; i < myRows.length; i++) {
            Row row = myRows[i];
            row.render();
            // Spacer lines go only between data rows.
            if (TableRowPadding.NONE.equals(tableRowPadding) || row.isHeader() || row.isLast()) {
                continue;
            }
            if (TableRowPadding.SPACE_ONY.equals(tableRowPadding)) {
                border.renderPaddingLine(row.getRealFieldWidths());
            } else {
                border.renderBorderLine(row.getRealFieldWidths());
            }
        }
    }

    /**
     * Example: column 0 is 5 wide in the header and 12 in one data row, so all rows are set to 12
     * and rewrapped. Each row has widths.length fields, so the indexing matches.
     */
    private void adjustWidths(int[] widths, Row[] rows) {
        int[] realWidths = new int[widths.length];
        for (int i = 0; i < realWidths.length; i++) {
            realWidths[i] = 0;
        }
        for (Row row : rows) {
            int[] subWidths = row.getRealFieldWidths();
            for (int i = 0; i < realWidths.length; i++) {
                if (subWidths[i] > realWidths[i]) {
                    realWidths[i] = subWidths[i];
                }
            }
        }
        for (Row row : rows) {
            row.setRealWidths(realWidths);
        }
    }

    private int[] estimateTableWidths() {
        if (header != null) {
            int[] r = new int[header.length];
            for (int i = 0; i < r.length; i++) {
                // A null heading gets width 10. Without a header this method returns null.
                r[i] = (header[i] != null) ? header[i].length() : 10;
            }
            return r;
        }
        return null;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }

    /**
     * Inner class; its print and println calls write into the enclosing tool's buffer.
     */
    class Border {

        private char verticalBorderChar;
        private char horizontalBorderChar;
        private char crosspointBorderChar;

        private String borderLeft;
        private String borderRight;
        private String borderMiddle;

        private String borderLeftInBorder;
        private String borderRightInBorder;
        private String borderMiddleInBorder;

        Border() {
            this('|', '-', '+');
        }

        Border(char fill) {
            this(fill, fill, fill);
        }

        Border(char verticalBorderChar, char horizontalBorderChar, char crosspointBorderChar) {
            this.verticalBorderChar = verticalBorderChar;
            this.horizontalBorderChar = horizontalBorderChar;
            this.crosspointBorderChar = crosspointBorderChar;

            // These content pieces and the InBorder pieces below are 2, 2 and 3 characters long,
            // so border lines and content rows line up column by column. Example with the default:
            // "| a | b |" under "+---+---+".
            this.borderLeft = Character.toString(verticalBorderChar) + " ";
            this.borderRight = " " + verticalBorderChar;
            this.borderMiddle = " " + verticalBorderChar + " ";

            this.borderLeftInBorder = Character.toString(crosspointBorderChar) + horizontalBorderChar;
            this.borderRightInBorder = Character.toString(horizontalBorderChar) + crosspointBorderChar;
            this.borderMiddleInBorder = Character.toString(horizontalBorderChar) + crosspointBorderChar + horizontalBorderChar;
        }

        char getVerticalBorderChar() {
            return verticalBorderChar;
        }

        char getHorizontalBorderChar() {
            return horizontalBorderChar;
        }

        char getCrosspointBorderChar() {
            return crosspointBorderChar;
        }

        String getBorderLeft() {
            return borderLeft;
        }

        String getBorderRight() {
            return borderRight;
        }

        String getBorderMiddle() {
            return borderMiddle;
        }

        String getBorderLeftInBorder() {
            return borderLeftInBorder;
        }

        String getBorderRightInBorder() {
            return borderRightInBorder;
        }

        String getBorderMiddleInBorder() {
            return borderMiddleInBorder;
        }

        void renderBorderLineFull(PrintWriter writer, int width) {
            // width is the whole line; subtracting the two 2-character ends leaves one field.
            // Example: width 20 gives a single field of 16.
            renderBorderLine(width - borderLeftInBorder.length() - borderRightInBorder.length());
        }

        void renderBorderLine(int... fieldWidths) {
            renderBorderLine(horizontalBorderChar, fieldWidths);
        }

        void renderPaddingLine(int... fieldWidths) {
            renderBorderLine(' ', fieldWidths);
        }

        void renderBorderLine(char fillChar, int... fieldWidths) {
            String myBorderLeft;
            String myBorderRight;
            String myBorderMiddle;

            // The fill char picks the piece set. The horizontal char gives crosspoint corners;
            // anything else gives vertical bars with spaces. If the horizontal char is itself a
            // space, a padding line also gets crosspoints.
            if (fillChar == horizontalBorderChar) {
                myBorderLeft = borderLeftInBorder;
                myBorderRight = borderRightInBorder;
                myBorderMiddle = borderMiddleInBorder;
            } else {
                myBorderLeft = borderLeft;
                myBorderRight = borderRight;
                myBorderMiddle = borderMiddle;
            }

            print(myBorderLeft);
            for (int i = 0; i < fieldWidths.length; i++) {
                if (i > 0) {
                    print(myBorderMiddle);
                }
                print(StringUtils.repeat(Character.toString(fillChar), fieldWidths[i]));
            }
            println(myBorderRight);
        }
    }

    /**
     * The field count always equals the width array's length, not the number of given elements.
     */
    class Row {

        private TableField[] tableFields;
        private Border border;
        private int realWidth;
        private boolean isHeader = false;
        private boolean isLast = false;

        Row(Border border, int[] fieldWidths, String[] elements) {
            this(false, border, fieldWidths, elements);
        }

        Row(boolean isHeader, Border border, int[] fieldWidths, String[] elements) {
            this.isHeader = isHeader;
            this.border = border;
            this.tableFields = new TableField[fieldWidths.length];
            for (int i = 0; i < tableFields.length; i++) {
                // Missing elements are printed as empty cells.
                tableFields[i] = new TableField(fieldWidths[i], (i < elements.length) ? elements[i] : "", getCenter(i, isHeader));
            }
            calcRealWidth();
        }

        public boolean isLast() {
            return isLast;
        }

        void setHeader(boolean v) {
            isHeader = v;
        }

        boolean isHeader() {
            return isHeader;
        }

        void setLast(boolean v) {
            isLast = v;
        }

        private void calcRealWidth() {
            // Total line width is 2 + (n - 1) * 3 + 2 plus the field widths. Example: fields 4, 5
            // and 6 give 2 + 6 + 2 + 15 = 25.
            realWidth = border.getBorderLeft().length() + (tableFields.length - 1) * border.getBorderMiddle().length() + border.getBorderRight().length();
            for (TableField tf : tableFields) {
                realWidth += tf.getRealWidth();
            }
        }

        int getRealWidth() {
            return realWidth;
        }

        int[] getRealFieldWidths() {
            int[] result = new int[tableFields.length];
            for (int i = 0; i < tableFields.length; i++) {
                result[i] = tableFields[i].getRealWidth();
            }
            return result;
        }

        /**
         * widths must not have more entries than this row has fields.
         */
        void setRealWidths(int[] widths) {
            for (int i = 0; i < widths.length; i++) {
                tableFields[i].setRealWidth(widths[i]);
            }
            calcRealWidth();
        }

        void render() {
            if (isHeader) {
                // The header row draws the table's top line before its content, so the top line is
                // there even when the header is omitted.
                border.renderBorderLine(getRealFieldWidths());
            }
            // An omitted header returns before its separator, leaving only the top line.
            if (isHeader && omitTableHeader) {
                return;
            }
            // Computed here rather than at construction, because setRealWidths rewraps and a wider
            // column can reduce the line count. Shorter fields print blank lines of their width.
            int maxLines = isHeader ? getMaxLineCount() : Math.max(1, getMaxLineCount());
            for (int i = 0; i < maxLines; i++) {
                print(border.getBorderLeft());
                for (int j = 0; j < tableFields.length; j++) {
                    if (j > 0) {
                        print(border.getBorderMiddle());
                    }
                    tableFields[j].render(i);
                }
                println(border.getBorderRight());
            }
            // Separator under the header, closing line after the last data row.
            if (isHeader || isLast) {
                border.renderBorderLine(getRealFieldWidths());
            }
        }

        int getMaxLineCount() {
            int max = 0;
            for (TableField tf : tableFields) {
                int count = tf.getLineCount();
                if (count > max) {
                    max = count;
                }
            }
            return max;
        }
    }

    class TableField {

        private String content;
        private String[] lines;
        private int realWidth;
        private boolean center;
        private String emptyLine;

        TableField(int width, String string, boolean center) {
            this.center = center;
            if (string == null) {
                string = "";
            }
            content = string;
            // With wrapLongWords false, a word longer than width is kept whole and widens the
            // field. StringUtils.split drops empty tokens, so empty content yields zero lines.
            lines = StringUtils.split(WordUtils.wrap(string, width, "\n", false), '\n');
            realWidth = 0;
            for (String s : lines) {
                int len = s.length();
                if (len > realWidth) {
                    realWidth = len;
                }
            }
            // A field is never narrower than its requested width.
            realWidth = Math.max(realWidth, width);
            adjustLineWidth();
        }

        private void adjustLineWidth() {
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].length() < realWidth) {
                    // Shorter lines are padded to realWidth, centered or left-aligned, so all
                    // lines of a column have the same length.
                    lines[i] = center ? StringUtils.center(lines[i], realWidth, ' ') : StringUtils.rightPad(lines[i], realWidth, ' ');
                }
            }
            // Printed for line indexes past this field's end when another field in the row has
            // more lines.
            emptyLine = StringUtils.repeat(" ", realWidth);
        }

        int getRealWidth() {
            return realWidth;
        }

        void setRealWidth(int width) {
            realWidth = width;
            // Rewraps the original content at the new width; the line count may shrink.
            lines = StringUtils.split(WordUtils.wrap(content, width, "\n", false), '\n');
            adjustLineWidth();
        }

        int getLineCount() {
            return lines.length;
        }

        /**
         * Any index outside the wrapped lines yields the blank line.
         */
        String getLine(int n) {
            return (n >= 0 && n < lines.length) ? lines[n] : emptyLine;
        }

        void render(int line) {
            print(getLine(line));
        }
    }
}
