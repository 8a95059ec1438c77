/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.util;

/**
 * One message of the internal log.
 */
public class ProcMsg
{
    private final ProcMsgType type;

    private final String text;

    public ProcMsg(ProcMsgType type, String text)
    {
        this.type = type;
        this.text = text;
    }

    public ProcMsgType getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return type + ": " + text;
    }
}
