/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.engine.standard;

import medexter.arden.lang.runtime.RuntimeOptions;

/**
 * Run-time options of the standard engine; the stand-in has none beyond RuntimeOptions.
 */
public class StandardRuntimeOptions extends RuntimeOptions
{
    private static final long serialVersionUID = 1L;
}
