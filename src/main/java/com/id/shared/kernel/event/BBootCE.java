package com.id.shared.kernel.event;

import com.id.shared.kernel.BCommandEvent;

/**
 * Boot command event.
 * <p>
 * Boot command event. 
 * </p>
 *
 */
public class BBootCE extends BCommandEvent {
    
    /**
     * Constructs a BBootCE object.
     * 
     * @param source
     */
    public BBootCE(Object source) {
        // Java requires the superclass constructor first, so the source is registered before the
        // completion object is attached.
        super(source);
        // Every boot event gets a BBootCC, whose doComplete is empty, so completion has no side
        // effect here.
        setCompletionObject(new BBootCC());
    }
}
