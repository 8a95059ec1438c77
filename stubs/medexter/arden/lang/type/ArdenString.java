/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.type;

import java.util.Date;

public class ArdenString extends DataValue
{
    private static final long serialVersionUID = 1L;

    private final String value;

    private ArdenString(Date primaryTime, String value)
    {
        super(primaryTime);
        this.value = value;
    }

    public static ArdenString createString(Date primaryTime, String value)
    {
        return new ArdenString(primaryTime, value);
    }

    public String getValueAsString()
    {
        return value;
    }

    @Override
    public String toArdenString()
    {
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
