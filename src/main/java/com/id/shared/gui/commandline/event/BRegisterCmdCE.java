/*
 * Event pairing a command name with the BOnCommand implementation that should run it, so the
 * handler receiving it can bind that name to that implementation.
 */
package com.id.shared.gui.commandline.event;

import com.id.shared.gui.commandline.BOnCommand;
import com.id.shared.kernel.BCommandEvent;

/**
 *
 * Class for Registering a command.
 *
 */
public class BRegisterCmdCE extends BCommandEvent
{
    String command = null;
    BOnCommand onCommand = null;

    public BRegisterCmdCE(Object source, String command, BOnCommand onCommand)
    {
        super(source);
        this.command = command;
        this.onCommand = onCommand;
    }

    public String getCommand()
    {
        return command;
    }

    public BOnCommand getOnCommand()
    {
        return onCommand;
    }
}
