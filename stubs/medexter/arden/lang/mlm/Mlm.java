/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.lang.mlm;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A compiled MLM: its key and the text of its slots by slot name (lower case). The compiler writes it serialised
 * into one .mlmobj file per MLM.
 */
public class Mlm implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final MlmKey mlmKey;

    private final Map<String, String> slots;

    public Mlm(MlmKey mlmKey, Map<String, String> slots)
    {
        this.mlmKey = mlmKey;
        this.slots = new LinkedHashMap<>(slots);
    }

    public MlmKey getMlmKey()
    {
        return mlmKey;
    }
}
