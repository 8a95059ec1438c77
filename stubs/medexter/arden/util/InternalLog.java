/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.util;

/**
 * The engine's internal log; subclasses decide where messages go.
 */
public abstract class InternalLog
{
    private static final InternalLog INACTIVE = new InternalLog()
    {
        @Override
        protected void writeMessage(ProcMsg msg)
        {
            // inactive: messages are dropped
        }
    };

    /**
     * A log that drops every message.
     */
    public static InternalLog getInactiveILog()
    {
        return INACTIVE;
    }

    public void addMessage(ProcMsgType type, String text)
    {
        writeMessage(new ProcMsg(type, text));
    }

    /**
     * Logs an exception as an error; source names who reports it (may be null).
     */
    public void addException(Object source, Throwable t)
    {
        addMessage(ProcMsgType.ERROR, (source != null ? source + ": " : "") + t);
    }

    protected abstract void writeMessage(ProcMsg msg);
}
