/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.type;

import java.io.Serializable;
import java.util.Date;

/**
 * An Arden value with its primary time (may be null).
 */
public abstract class DataValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected final Date primaryTime;

    protected DataValue(Date primaryTime)
    {
        this.primaryTime = primaryTime;
    }

    /**
     * The value as Arden Syntax writes it.
     */
    public abstract String toArdenString();

    @Override
    public String toString()
    {
        return toArdenString();
    }
}
