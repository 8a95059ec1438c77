/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.type;

import java.util.Date;

/**
 * A truth value: true, false or (Arden 2.9) a degree between 0 and 1.
 */
public class ArdenBoolean extends DataValue
{
    private static final long serialVersionUID = 1L;

    private final double degree;

    private ArdenBoolean(Date primaryTime, double degree)
    {
        super(primaryTime);
        this.degree = degree;
    }

    /**
     * @param degree
     *            truth degree between 0 and 1; null: 1 for true, 0 for false
     */
    public static ArdenBoolean createBoolean(Date primaryTime, Boolean value, Double degree)
    {
        return new ArdenBoolean(primaryTime, degree != null ? degree : (Boolean.TRUE.equals(value) ? 1 : 0));
    }

    @Override
    public String toArdenString()
    {
        return degree == 1 ? "true" : degree == 0 ? "false" : "truth value " + degree;
    }
}
