/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.util;

import java.io.File;

/**
 * Operating system whose path separator a path is written with.
 */
public enum ArdenOSType
{
    LINUX('/'), UNIX_DEFAULT('/'), CURRENT(File.separatorChar);

    private final char separator;

    ArdenOSType(char separator)
    {
        this.separator = separator;
    }

    public char getSeparator()
    {
        return separator;
    }
}
