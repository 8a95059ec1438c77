package com.id.shared.kernel.event;

import com.id.shared.kernel.BCommandEvent;

/**
 *
 * BShutdown command event.
 * <p>
 * Command event for the shutdown system mechanism. 
 * </p>
 */
public class BShutdownCE extends BCommandEvent {
    /**
     * Constant for cancelling shutdown.
     */
    static public final int kCancelShutdown = 1;
    
    /**
     * Starts as true, and no code in this class assigns it again, so getCancel returns true for
     * every instance.
     */
    private boolean cancel = true;
    
    /**
     * Contructs a new BShutdownCE object.
     * 
     * @param source of shut down (object).
     */
    public BShutdownCE(Object source) {
        // The cancel flag is not taken from the source; it keeps its initial value.
        super(source);
    }
    
    /**
     * Returned canceled status.
     * 
     * @return true if shutdown is cancelled fla boolean.
     */
    public boolean getCancel() {
        return cancel;
    }
}
