/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Internal log writing one line per message to a stream.
 */
public class InternalLogStream extends InternalLog
{
    private final PrintStream out;

    private final boolean autoFlush;

    /**
     * @param locale
     *            language of the messages; the stand-in writes them as given
     * @param autoFlush
     *            flush the stream after each message
     */
    public InternalLogStream(OutputStream out, Locale locale, boolean autoFlush)
    {
        this.out = new PrintStream(out, false, StandardCharsets.UTF_8);
        this.autoFlush = autoFlush;
    }

    @Override
    protected synchronized void writeMessage(ProcMsg msg)
    {
        out.print(msg + "\n");
        if (autoFlush) out.flush();
    }
}
