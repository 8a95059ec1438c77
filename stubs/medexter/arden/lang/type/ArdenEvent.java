/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.type;

import java.util.Date;

public class ArdenEvent extends DataValue
{
    private static final long serialVersionUID = 1L;

    private final String eventName;

    private ArdenEvent(Date primaryTime, String eventName)
    {
        super(primaryTime);
        this.eventName = eventName;
    }

    public static ArdenEvent createEvent(Date primaryTime, String eventName)
    {
        return new ArdenEvent(primaryTime, eventName);
    }

    public String getEventName()
    {
        return eventName;
    }

    @Override
    public String toArdenString()
    {
        return "event {" + eventName + "}";
    }
}
