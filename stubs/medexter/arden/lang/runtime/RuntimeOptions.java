/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.runtime;

import java.io.Serializable;

/**
 * Options of an engine run; the stand-in has none of its own.
 */
public class RuntimeOptions implements Serializable
{
    private static final long serialVersionUID = 1L;
}
