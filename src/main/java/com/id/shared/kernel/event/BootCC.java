package com.id.shared.kernel.event;

import com.id.shared.kernel.CommandComplete;
import com.id.shared.kernel.CommandEvent;

/**
 * Boot command complete.
 * <p>
 * Boot command complete event, the execute method is the main called when the boot complete completes
 * so that the system can continue.
 * </p>
 *
 */
public class BootCC extends CommandComplete {
    
    /**
     * Execute the boot complete event, boot commands can supply their won boot completion events for the
     * sole purpose of tracking their completion status.
     * 
     * @param ce command completed.
     * @param status status of teh command.
     */
    @Override
    public void doComplete(CommandEvent ce, int status) {
    }
}
