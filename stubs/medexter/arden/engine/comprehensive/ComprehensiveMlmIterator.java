/*
 * Stand-in for the proprietary Arden Syntax engine: not the vendor's code. Written from the calls in
 * com.id.shared.app.rules.arden; holds only what that code uses.
 */
package medexter.arden.engine.comprehensive;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import medexter.arden.lang.mlm.Mlm;
import medexter.arden.lang.mlm.MlmKey;

/**
 * Walks the MLMs of a set of keys, loading each from its manager when it is reached; keys the manager has no MLM
 * for are passed over.
 */
public class ComprehensiveMlmIterator implements Iterator<Mlm>
{
    private final ComprehensiveMlmManager manager;

    private final Iterator<MlmKey> keys;

    private Mlm next;

    public ComprehensiveMlmIterator(ComprehensiveMlmManager manager, Collection<MlmKey> keys)
    {
        this.manager = manager;
        this.keys = keys.iterator();
    }

    @Override
    public boolean hasNext()
    {
        while (next == null && keys.hasNext())
        {
            next = manager.getMlm(keys.next());
        }
        return next != null;
    }

    @Override
    public Mlm next()
    {
        if (!hasNext()) throw new NoSuchElementException();
        Mlm mlm = next;
        next = null;
        return mlm;
    }
}
