/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.type;

import java.util.Date;

public class ArdenNull extends DataValue
{
    private static final long serialVersionUID = 1L;

    private ArdenNull(Date primaryTime)
    {
        super(primaryTime);
    }

    public static ArdenNull createNull(Date primaryTime)
    {
        return new ArdenNull(primaryTime);
    }

    @Override
    public String toArdenString()
    {
        return "null";
    }
}
