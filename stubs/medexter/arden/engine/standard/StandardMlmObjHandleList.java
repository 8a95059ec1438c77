/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.engine.standard;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import medexter.arden.util.ArdenFile;
import medexter.arden.util.ArdenFileCompression;
import medexter.arden.util.ArdenOSType;
import medexter.arden.util.CsvFileReader;

/**
 * The handles of a handle file (MlmObjHandles.csv): one line per MLM, fields separated by ';' and enclosed in '"':
 * <pre>"mlmname";"institution";"event,...";"path of the compiled MLM, relative to the handle file";"version"</pre>
 */
public class StandardMlmObjHandleList implements Iterable<StandardMlmObjHandle>
{
    private final List<StandardMlmObjHandle> handles = new ArrayList<>();

    public void add(StandardMlmObjHandle handle)
    {
        handles.add(handle);
    }

    @Override
    public Iterator<StandardMlmObjHandle> iterator()
    {
        return handles.iterator();
    }

    /**
     * Adds the handles of a handle file whose paths are written for the given system.
     */
    public void readFromFile(ArdenFile file, ArdenOSType osType) throws IOException
    {
        InputStream in = new FileInputStream(file.toFile());
        if (file.getCompression() == ArdenFileCompression.LZW) in = new GZIPInputStream(in);
        CsvFileReader reader = new CsvFileReader(new InputStreamReader(in, StandardCharsets.UTF_8), ';', '"', null);
        try
        {
            List<String> fields;
            while ((fields = reader.readFields()) != null)
            {
                if (fields.size() < 4) throw new IOException("handle line with " + fields.size() + " fields in <" + file + ">: " + fields);
                handles.add(new StandardMlmObjHandle(fields.get(0), fields.get(1), fields.get(2), new ArdenFile(fields.get(3), osType, null),
                    fields.subList(4, fields.size()).toArray(new String[0])));
            }
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * Writes the handles to the file, paths with '/'.
     */
    public void writeToFile(ArdenFile file) throws IOException
    {
        try (PrintWriter out = new PrintWriter(file.toFile(), StandardCharsets.UTF_8))
        {
            for (StandardMlmObjHandle handle : handles)
            {
                out.print(handle.toFields().stream().map(f -> "\"" + f.replace("\"", "\"\"") + "\"").collect(Collectors.joining(";")) + "\n");
            }
        }
    }
}
