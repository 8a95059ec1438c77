/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.engine;

import java.util.Arrays;

import medexter.arden.util.ArdenVersionNo;
import medexter.arden.util.InternalLog;

/**
 * Global state of the engine: its name, its internal log and its version.
 */
public final class EngineSrv
{
    private static final ArdenVersionNo ENGINE_VERSION = new ArdenVersionNo(1, 0);

    private static String name;

    private static InternalLog iLog;

    private EngineSrv()
    {
    }

    public static synchronized boolean isInit()
    {
        return name != null;
    }

    public static synchronized void init(String engineName, InternalLog log)
    {
        name = engineName;
        iLog = log;
    }

    public static ArdenVersionNo getEngineVersion()
    {
        return ENGINE_VERSION;
    }

    /**
     * The internal log given to init, else one that drops every message.
     */
    public static synchronized InternalLog getILog()
    {
        return iLog != null ? iLog : InternalLog.getInactiveILog();
    }

    /**
     * Message text for a message key and its arguments; the stand-in has no translated texts and writes the key
     * followed by the arguments.
     */
    public static String getText(String key, String[] args)
    {
        return key + (args != null && args.length > 0 ? " " + Arrays.toString(args) : "");
    }
}
