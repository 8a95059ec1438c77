/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads records of separated fields. A field may be enclosed in the qualifier; a doubled qualifier inside stands
 * for one. Unqualified fields are trimmed. Blank lines and lines starting with the comment prefix are skipped.
 */
public class CsvFileReader
{
    private final BufferedReader reader;

    private final char separator;

    private final char qualifier;

    private final String commentPrefix;

    public CsvFileReader(Reader reader, char separator, char qualifier, String commentPrefix)
    {
        this.reader = new BufferedReader(reader);
        this.separator = separator;
        this.qualifier = qualifier;
        this.commentPrefix = commentPrefix;
    }

    /**
     * @return the fields of the next record, null at the end
     */
    public ArrayList<String> readFields() throws IOException
    {
        String line;
        do
        {
            line = reader.readLine();
            if (line == null) return null;
        }
        while (line.isBlank() || (commentPrefix != null && line.startsWith(commentPrefix)));

        ArrayList<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false, wasQuoted = false;
        int i = 0;
        while (true)
        {
            if (i == line.length())
            {
                if (!quoted) break;
                // a qualified field goes on over the line break
                String next = reader.readLine();
                if (next == null) throw new IOException("unterminated field: " + field);
                field.append('\n');
                line = next;
                i = 0;
                continue;
            }
            char c = line.charAt(i++);
            if (quoted)
            {
                if (c != qualifier) field.append(c);
                else if (i < line.length() && line.charAt(i) == qualifier)
                {
                    field.append(c);
                    i++;
                }
                else quoted = false;
            }
            else if (c == qualifier && field.toString().isBlank())
            {
                quoted = wasQuoted = true;
                field.setLength(0);
            }
            else if (c == separator)
            {
                fields.add(wasQuoted ? field.toString() : field.toString().trim());
                field.setLength(0);
                wasQuoted = false;
            }
            else if (!wasQuoted)
            {
                field.append(c);
            }
        }
        fields.add(wasQuoted ? field.toString() : field.toString().trim());
        return fields;
    }

    public void close() throws IOException
    {
        reader.close();
    }
}
