package com.id.shared.gui.commandline.event;

import com.id.shared.kernel.BCommandEvent;

/**
 *
 * Class for enabling remote command line.
 * Use this to enable or disable entry of user commands
 *
 */
public class BEnableRemoteCE extends BCommandEvent
{
    /**
     * Defaults to enabled, but the only constructor always overwrites it with the caller's flag.
     */
    boolean enableRemote = true;

    /**
     *
     * @param source Object - and object to associate with the command.
     * @param enable boolean - true if commands required, else false
     */
    public BEnableRemoteCE(Object source, boolean enable)
    {
        super(source);
        enableRemote = enable;
    }



    public boolean getEnableRemote()
    {
        return enableRemote;
    }
}
