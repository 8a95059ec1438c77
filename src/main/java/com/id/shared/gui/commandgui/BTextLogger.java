/*
 * Captures System.out and System.err when the program boots, with no GUI. Each complete line is
 * stored in a bounded list, echoed to the original stdout and, if a LogFileName property is set,
 * appended to that file. The clear command empties the list, and the log command receives the
 * stored lines. setup must run before boot, because it decides whether file logging and Debug
 * capture are on.
 */
package com.id.shared.gui.commandgui;

import com.id.shared.BStringList;
import com.id.shared.FileProperties;
import com.id.shared.app.util.TextUtils;
import com.id.shared.debug.Debug;
import com.id.shared.gui.commandline.event.BClearCmdCE;
import com.id.shared.gui.commandline.event.BLogCmdCE;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;
import com.id.shared.kernel.event.BBootCE;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

//==============================================================================

public class BTextLogger extends BPlugin
{
    // ***************************************************************************
    // Constants
    // ***************************************************************************

    private static final int kHighWaterLimit = 1500;
    /**
     * Once the list holds more than kHighWaterLimit lines, the oldest lines are removed until
     * kLowWaterLimit remain.
     */
    private static final int kLowWaterLimit = 1000;

    // ***************************************************************************
    // Member variables
    // ***************************************************************************

    private CommandOutput outputStream = new CommandOutput ();
    private BStringList output = new BStringList ();
    private PrintStream stdErr;
    private PrintStream stdOut;
    private boolean isLog = false;
    private String logFileName = "";

    // ***************************************************************************
    // Public methods
    // ***************************************************************************

    //----------------------------------------------------------------------------
    /**
    * @return the dependencies required for this plugin.
    */
    public BStringList getDependancies ()
    {
        // Returns null rather than an empty list.
        return null;
    }

    //----------------------------------------------------------------------------
    /**
    * Setup the text logger
    * @param properties setup parameters
    */
    public void setup (BStringList properties)
    {
        // make sure a properties file is set before reading the log file name

        if (!FileProperties.exists ())
        {
            // Falls back to a default properties file name when none has been set, so that
            // current() below has a file to read.
            FileProperties.setFileName ("diacos.properties");
        }

        // A missing or empty LogFileName leaves file logging off.
        logFileName = FileProperties.current ().getProperty ("LogFileName");

        if (!TextUtils.isEmpty (logFileName))
        {
            isLog = true;
        }
    }

    //----------------------------------------------------------------------------
    /**
    * BTextLogger event handler
    * @param source
    * @param event
    */
    public void onBCommandEvent (Object source, BCommandEvent event)
    {
        if (event instanceof BBootCE)
        {
            // The original streams are saved before redirection. flush echoes to stdOut, so it
            // must be set before any captured output arrives.
            stdErr = System.err;
            stdOut = System.out;
            PrintStream capture = new PrintStream (outputStream);
            System.setErr (capture);
            System.setOut (capture);

            if (isLog)
            {
                // With file logging on, Debug output also goes through the capture, so it is
                // logged too.
                Debug.setOutputStream (new PrintStream (outputStream));
            }
        }
        else if (event instanceof BClearCmdCE)
        {
            output.clear ();
        }
        else if (event instanceof BLogCmdCE)
        {
            ((BLogCmdCE) event).getParams ().addAllSecure (output);
            // Hands the captured lines to the command's parameter list and completes the event
            // with status 1.
            event.doComplete (1);
        }
    }

    // ***************************************************************************
    // Inner classes
    // ***************************************************************************

    //============================================================================
    class CommandOutput
        extends OutputStream
    {
        String line = new String ();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream ();

        public synchronized void write (int chr)
        {
            // Bytes collect until a newline arrives, so each stored entry is a whole line, newline
            // included.
            bytes.write (chr);
            if ((char) chr == '\n')
            {
                flush ();
            }
        }

        public synchronized void flush ()
        {
            line = bytes.toString ();
            bytes.reset ();
            try
            {
                // A failed add is ignored, so the line is still echoed and logged even when the
                // list rejects it.
                output.add (line);
            }
            catch (Exception e)
            {}
            stdOut.print (line);

            // Example: at 1501 entries, 501 of the oldest are removed and 1000 remain.
            if (output.getCount () > kHighWaterLimit)
            {
                while (output.getCount () > kLowWaterLimit)
                {
                    output.remove (0);
                }
            }

            // Log to file if logging enabled
            if (isLog)
            {
                FileOutputStream fio = null;
                PrintStream out = null;
                try
                {
                    // The file is opened in append mode for each line, and I/O errors are dropped
                    // silently.
                    fio = new FileOutputStream (logFileName, true);
                    out = new PrintStream (fio);
                    out.print (line);
                    out.flush ();
                    out.close ();
                }
                catch (IOException e)
                {}
            }

            line = "";
        }
    }
}

//==============================================================================
