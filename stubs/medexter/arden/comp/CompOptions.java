/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.comp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Options of the compiler, read from a properties file. The one option the stand-in knows is sourceEncoding, the
 * charset of the .mlm files (default UTF-8).
 */
public class CompOptions extends Properties
{
    private static final long serialVersionUID = 1L;

    private final File optionsFile;

    private String sourceEncoding = StandardCharsets.UTF_8.name();

    /**
     * @param optionsFile
     *            the properties file (may be null: defaults)
     * @param load
     *            call loadFile() now
     */
    public CompOptions(File optionsFile, boolean load)
    {
        this.optionsFile = optionsFile;
        if (load)
        {
            try
            {
                loadFile();
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Loads the options file.
     *
     * @return false if there is no options file
     */
    public boolean loadFile() throws IOException
    {
        if (optionsFile == null || !optionsFile.isFile()) return false;
        try (InputStream in = new FileInputStream(optionsFile))
        {
            load(in);
        }
        postLoad();
        return true;
    }

    /**
     * Takes the options from the loaded properties.
     *
     * @throws IllegalArgumentException
     *             for an unknown charset
     */
    protected void postLoad()
    {
        String encoding = getProperty("sourceEncoding");
        if (encoding != null) sourceEncoding = Charset.forName(encoding.trim()).name();
    }

    public Charset getSourceEncoding()
    {
        return Charset.forName(sourceEncoding);
    }

    @Override
    public synchronized String toString()
    {
        return "CompOptions[sourceEncoding=" + sourceEncoding + ", " + super.toString() + "]";
    }
}
