/*
 * Carries a command line, plus a completion object, from its source to the handler that runs it.
 * The handler records output lines and an exit code through setResult, and the requester reads
 * them back through getResult and getResultCode.
 */
package com.id.shared.gui.commandline.event;

import com.id.shared.BStringList;
import com.id.shared.kernel.BCommandComplete;
import com.id.shared.kernel.BCommandEvent;

/**
 *
 * Class for executing a command.
 *
 */
public class BExecuteCommandCE extends BCommandEvent
{
    BStringList command = null;

    BStringList result = null;
    /**
     * Stays 0, with result null, until setResult is called.
     */
    int resultCode = 0;
    public BExecuteCommandCE(Object source, BStringList command, BCommandComplete complete)
    {
        super(source);
        setCompletionObject(complete);
        this.command = command;
    }

    public void setResult(BStringList result, int code)
    {
        this.result = result;
        resultCode = code;
    }

    public BStringList getCommand()
    {
        return command;
    }

    public BStringList getResult()
    {
        return result;
    }

    public int getResultCode()
    {
        return resultCode;
    }

}
