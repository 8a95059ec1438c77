package com.id.shared.kernel.event;

import com.id.shared.kernel.BCommandComplete;
import com.id.shared.kernel.BCommandEvent;

/**
 * Boot command complete.
 * <p>
 * Boot command complete event, the execute method is the main called when the boot complete completes
 * so that the system can continue.
 * </p>
 *
 */
public class BBootCC implements BCommandComplete {
    
    /**
     * Execute the boot complete event, boot commands can supply their won boot completion events for the
     * sole purpose of tracking their completion status.
     * 
     * @param ce command completed.
     * @param status status of teh command.
     */
    @Override
    public void doComplete(BCommandEvent ce, int status) {
    }
}
