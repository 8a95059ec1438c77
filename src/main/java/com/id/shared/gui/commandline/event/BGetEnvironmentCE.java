/*
 * Requests the command line environment. The event goes out with a completion object, a handler
 * fills it in through setEnvironment, and the requester reads it back with getEnvironment, which
 * returns null until then.
 */
package com.id.shared.gui.commandline.event;

import com.id.shared.gui.commandline.BEnvironment;
import com.id.shared.kernel.BCommandComplete;
import com.id.shared.kernel.BCommandEvent;

/**
 *
 * Class for acquiring the environment variables
 *
 */
public class BGetEnvironmentCE extends BCommandEvent
{
    BEnvironment environment;

    public BGetEnvironmentCE(Object source, BCommandComplete complete)
    {
        super(source);
        setCompletionObject(complete);
    }

    public BEnvironment getEnvironment()
    {
        return environment;
    }

    public void setEnvironment(BEnvironment environment)
    {
        this.environment = environment;
    }
}
