/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.util;

import java.io.File;
import java.io.Serializable;

/**
 * A path as written in a handle file (relative or absolute) together with the separator it is written with and the
 * compression of the file.
 */
public class ArdenFile implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String path;

    private final ArdenOSType osType;

    private final ArdenFileCompression compression;

    public ArdenFile(File file, ArdenFileCompression compression)
    {
        this(file.getPath(), ArdenOSType.CURRENT, compression);
    }

    public ArdenFile(String path, ArdenOSType osType, ArdenFileCompression compression)
    {
        this.path = path;
        this.osType = osType != null ? osType : ArdenOSType.CURRENT;
        this.compression = compression != null ? compression : ArdenFileCompression.NONE;
    }

    public ArdenFileCompression getCompression()
    {
        return compression;
    }

    /**
     * The path with the separator it was written with.
     */
    public String getFullPath()
    {
        return path;
    }

    /**
     * The path with the separator of the given system.
     */
    public String getFullPath(ArdenOSType target)
    {
        return path.replace(osType.getSeparator(), target.getSeparator());
    }

    public File toFile()
    {
        return new File(getFullPath(ArdenOSType.CURRENT));
    }

    public ArdenFile getDirectoryFile()
    {
        File parent = toFile().getAbsoluteFile().getParentFile();
        return parent != null ? new ArdenFile(parent, null) : null;
    }

    @Override
    public String toString()
    {
        return getFullPath(ArdenOSType.CURRENT);
    }
}
