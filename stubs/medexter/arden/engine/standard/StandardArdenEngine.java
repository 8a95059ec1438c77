/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.engine.standard;

import medexter.arden.lang.runtime.RuntimeOptions;

/**
 * The engine a host interface runs MLMs with; the stand-in keeps its settings only, it runs no MLM.
 */
public class StandardArdenEngine
{
    /**
     * How the urgency slot orders MLMs; the project's code names no policy.
     */
    public enum UrgencyPolicy
    {
    }

    private final UrgencyPolicy urgencyPolicy;

    private final RuntimeOptions runtimeOptions;

    StandardArdenEngine(UrgencyPolicy urgencyPolicy, RuntimeOptions runtimeOptions)
    {
        this.urgencyPolicy = urgencyPolicy;
        this.runtimeOptions = runtimeOptions;
    }
}
