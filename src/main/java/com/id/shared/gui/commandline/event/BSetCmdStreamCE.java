/*
 * Event asking the command line to switch to a new input and output stream pair, plus an echo
 * flag. All three values are fixed in the constructor and afterwards only read through the
 * getters.
 */
package com.id.shared.gui.commandline.event;

import com.id.shared.kernel.BCommandEvent;

import java.io.InputStream;
import java.io.PrintStream;

/**
 *
 * Class for selecting a different input / output stream pair.
 *
 */
public class BSetCmdStreamCE extends BCommandEvent
{
    InputStream in = null;
    PrintStream out = null;
    boolean echo = false;

    public BSetCmdStreamCE(Object source, InputStream in, PrintStream out, boolean echo)
    {
        super(source);
        this.in = in;
        this.out = out;
        this.echo = echo;
    }

    public InputStream getInputStream()
    {
        return in;
    }

    public PrintStream getOutputStream()
    {
        return out;
    }

    public boolean getEcho()
    {
        return echo;
    }
}
