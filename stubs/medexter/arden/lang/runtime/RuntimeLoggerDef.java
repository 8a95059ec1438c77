/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.runtime;

import java.io.File;

import medexter.arden.util.ArdenVersionNo;

/**
 * Where and whether an engine logs its runs.
 */
public class RuntimeLoggerDef
{
    private final ArdenVersionNo engineVersion;

    private final File logFile;

    private final boolean active;

    public RuntimeLoggerDef(ArdenVersionNo engineVersion, File logFile, boolean active)
    {
        this.engineVersion = engineVersion;
        this.logFile = logFile;
        this.active = active;
    }
}
