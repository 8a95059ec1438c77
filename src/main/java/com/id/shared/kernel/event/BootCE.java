package com.id.shared.kernel.event;

import com.id.shared.kernel.CommandEvent;

/**
 * Boot command event.
 * <p>
 * Boot command event. 
 * </p>
 *
 */
public class BootCE extends CommandEvent {
    
    /**
     * Constructs a BootCE object.
     * 
     * @param source
     */
    public BootCE(Object source) {
        // Java requires the superclass constructor first, so the source is registered before the
        // completion object is attached.
        super(source);
        // Every boot event gets a BootCC, whose doComplete is empty, so completion has no side
        // effect here.
        setCompletionObject(new BootCC());
    }
}
