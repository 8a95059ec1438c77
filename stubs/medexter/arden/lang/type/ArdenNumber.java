/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.type;

import java.util.Date;

public class ArdenNumber extends DataValue
{
    private static final long serialVersionUID = 1L;

    private final double value;

    private ArdenNumber(Date primaryTime, double value)
    {
        super(primaryTime);
        this.value = value;
    }

    public static ArdenNumber createNumber(Date primaryTime, double value)
    {
        return new ArdenNumber(primaryTime, value);
    }

    public double getValueAsDouble()
    {
        return value;
    }

    @Override
    public String toArdenString()
    {
        return value == Math.rint(value) && !Double.isInfinite(value) ? Long.toString((long) value) : Double.toString(value);
    }
}
