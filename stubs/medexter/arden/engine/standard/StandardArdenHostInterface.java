/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.engine.standard;

import java.io.OutputStream;
import java.util.Locale;

import medexter.arden.lang.runtime.MlmManager;
import medexter.arden.lang.runtime.RuntimeLoggerDef;
import medexter.arden.lang.runtime.RuntimeOptions;
import medexter.arden.util.InternalLog;
import medexter.arden.util.InternalLogStream;

/**
 * Joins an engine to the host program: the MLM manager it takes MLMs from, the run logger and the internal log.
 * The constructors call init(locale, null) last.
 */
public class StandardArdenHostInterface
{
    private final StandardArdenEngine engine;

    private final MlmManager mlmManager;

    private final RuntimeLoggerDef loggerDef;

    private final OutputStream log;

    private Locale locale;

    private InternalLog internalLog;

    public StandardArdenHostInterface(Locale defaultLocale, StandardArdenEngine.UrgencyPolicy defaultUrgency, RuntimeOptions rtOption,
        RuntimeLoggerDef logger, OutputStream log)
    {
        this(defaultLocale, defaultUrgency, rtOption, null, logger, log);
    }

    public StandardArdenHostInterface(Locale defaultLocale, StandardArdenEngine.UrgencyPolicy defaultUrgency, RuntimeOptions rtOption,
        MlmManager manager, RuntimeLoggerDef logger, OutputStream log)
    {
        this.engine = new StandardArdenEngine(defaultUrgency, rtOption);
        this.mlmManager = manager;
        this.loggerDef = logger;
        this.log = log;
        init(defaultLocale, null);
    }

    /**
     * Sets the locale and the internal log; without a log given, messages go to the output stream of the
     * constructor, or nowhere.
     */
    protected void init(Locale defaultLocale, InternalLog internalLog)
    {
        this.locale = defaultLocale;
        this.internalLog = internalLog != null ? internalLog
            : log != null ? new InternalLogStream(log, defaultLocale, true) : InternalLog.getInactiveILog();
    }

    public StandardArdenEngine getEngine()
    {
        return engine;
    }

    /**
     * The manager the engine takes its MLMs from (null if the host was made without one).
     */
    public MlmManager getMlmManager(StandardArdenEngine forEngine)
    {
        return mlmManager;
    }
}
