package com.id.shared.gui.commandline;

import com.id.shared.BStringList;

import java.io.InputStream;
import java.io.PrintStream;

/**
 * <p>The interface for all command line plugins that actually implement commands. Implementations should register themselves
 * in the setup(BStringList) method of the BPlugin class from which they are derived.<p>
 *
 */
public interface BOnCommand
{
    /**
     * Command to perform the command.<br>
     * Note: General exception handling is not done here as we cannot know from a command what the user will
     * make of the exeception, and so we rely on the calling plugin to catch unexecpected exceptions.
     * @param command - the actual command and any other parameters such as file names etc.
     * @param in - the input stream
     * @param out - the output stream
     * @return int representing the exit status of the command 0 == ok.
     */
    public int onCommand(BStringList command, InputStream in, PrintStream out);

    /**
     * Command to return help for the command implemented by this class.<br>
     * @param command - the command for which to get help
     * @return String The help for this command & message for unknown commands. Will have embedded line breaks \\n
     */
    public String getHelp(BStringList command);
}
