package com.id.shared.gui.commandline.event;

import com.id.shared.kernel.BCommandEvent;

/**
 *
 * Class for switching the handling of standard out events on or off.
 *
 */
public class BHandleStdOutCE extends BCommandEvent
{
    /**
     * The false default is never seen: the only constructor sets it from the caller's flag.
     */
    boolean handleEvents = false;

    /**
     *
     * @param source Object - and object to associate with the command.
     * @param enable boolean - true if standard out events should be handled, else false
     */
    public BHandleStdOutCE(Object source, boolean enable)
    {
        super(source);
        handleEvents = enable;
    }

    public boolean getHandleEvents()
    {
        return handleEvents;
    }
}
