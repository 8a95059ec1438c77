/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.runtime;

import medexter.arden.lang.mlm.Mlm;
import medexter.arden.lang.mlm.MlmKey;

/**
 * Hands out the MLMs an engine runs.
 */
public interface MlmManager
{
    /**
     * @return the MLM for the key, null if no MLM of that key is declared
     */
    Mlm getMlm(MlmKey key);
}
