/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.runtime;

import medexter.arden.lang.mlm.MlmKey;

/**
 * Declares a compiled MLM to a manager.
 */
public interface MlmObjHandle
{
    MlmKey getKey();
}
