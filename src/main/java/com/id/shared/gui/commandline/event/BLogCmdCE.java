/*
 * Wraps a command's parameter list in an event so a handler can log it; the list is stored exactly
 * as passed.
 */
package com.id.shared.gui.commandline.event;

import com.id.shared.BStringList;
import com.id.shared.kernel.BCommandEvent;

/**
 *
 * Class for logging a command.
 *
 */
public class BLogCmdCE extends BCommandEvent
{
    private BStringList params;

public BLogCmdCE(Object source, BStringList params)
{
    super (source);
    this.params = params;
}

    public BStringList getParams()
    {
        return params;
    }
}
