/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.util;

import java.io.Serializable;

/**
 * Version number major.minor, shown with two digits after the point (1.00).
 */
public class ArdenVersionNo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int major;

    private final int minor;

    public ArdenVersionNo(int major, int minor)
    {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String toString()
    {
        return String.format("%d.%02d", major, minor);
    }
}
