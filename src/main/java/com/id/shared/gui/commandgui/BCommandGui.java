/*
 * Gives the command line a Swing console, either docked at the bottom of the main window or as its
 * own window. Typed lines are queued in CommandInput, which the command line reads as its input
 * stream. Text written to CommandOutput is cut into lines, and DoAddLine appends each line to the
 * text area on the event thread. When the console is first docked or its window is activated,
 * System.out and System.err are redirected into the same output stream, or the Log4j console
 * appender is swapped for one that writes there. Arrow keys, F3, F1 and Escape drive a history of
 * entered lines.
 */
package com.id.shared.gui.commandgui;

import com.id.shared.BStringList;
import com.id.shared.DuplicateStringException;
import com.id.shared.app.util.SystemOutToLog4j;
import com.id.shared.debug.Debug;
import com.id.shared.gui.commandline.event.BClearCmdCE;
import com.id.shared.gui.commandline.event.BLogCmdCE;
import com.id.shared.gui.commandline.event.BSetCmdStreamCE;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.dialect.event.BDialectChangeCE;
import com.id.shared.gui.editmanager.BUndoManager;
import com.id.shared.gui.editmanager.event.BRegisterUndoCE;
import com.id.shared.gui.misc.PanelListener;
import com.id.shared.gui.misc.View;
import com.id.shared.gui.utils.ExtendedAction;
import com.id.shared.gui.utils.GUIBuilder;
import com.id.shared.gui.utils.GUIUtils;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.gui.windowmanager.bwt.BWindowAdapter;
import com.id.shared.gui.windowmanager.bwt.BWindowEvent;
import com.id.shared.gui.windowmanager.event.BAddMenuItemCE;
import com.id.shared.gui.windowmanager.event.BAddPanelCE;
import com.id.shared.gui.windowmanager.event.BAddToolBarCE;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.gui.windowmanager.event.BCloseWindowCE;
import com.id.shared.gui.windowmanager.event.BRemovePanelCE;
import com.id.shared.gui.windowmanager.event.BRestorePanelCE;
import com.id.shared.gui.windowmanager.event.BSelectPanelCE;
import com.id.shared.gui.windowmanager.event.BSelectWindowCE;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;
import com.id.shared.kernel.event.BBootCE;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.OutputStreamAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;

//==============================================================================

public class BCommandGui extends BPlugin
{
    // ***************************************************************************
    // Constants
    // ***************************************************************************

    private static final int kHighWaterLimit = 15000;
    /**
     * Once the text area holds more than kHighWaterLimit lines, the oldest lines are cut so that
     * about kLowWaterLimit remain. Trimming in one large step means it does not happen on every
     * new line.
     */
    private static final int kLowWaterLimit = 10000;

    // ***************************************************************************
    // Member variables 
    // ***************************************************************************

    JMenuItem showMenuItem = new JMenuItem ();
    private JPanel panel = new JPanel ();
    private BUndoManager undoManager;
    private JTextArea output = new JTextArea ();
    private JTextField input = new JTextField ();
    private JScrollPane scrollPane = new JScrollPane (output);
    /**
     * Handed to the command line by BSetCmdStreamCE in setup, so every line entered here becomes
     * its input.
     */
    private CommandInput inputStream = new CommandInput ();
    /**
     * The single sink for command output, redirected System.out and System.err, and the Log4j
     * appender that replaces the console appender.
     */
    private CommandOutput outputStream = new CommandOutput ();
    private Font font = new Font ("monospaced", Font.PLAIN, 12);
    private JButton showButton;
    /**
     * Entered lines, oldest first. Because a duplicate add throws and is ignored, a repeated line
     * is stored only once.
     */
    private BStringList history = new BStringList ();
    /**
     * How many steps back from the newest history entry the input field shows. 0 means the user's
     * own text is shown.
     */
    private int historyIndex = 0;
    /**
     * The text the user was typing before the first Up press, put back when Down returns to index
     * 0.
     */
    private String tempBuffer = null;
    /**
     * Set only when the standalone window is opened and cleared when it is closed. OnShowButton
     * uses it to choose between selecting the window and opening it.
     */
    private boolean isShowing = false;
    /**
     * Read only at boot, to decide whether to show the console at once.
     */
    private boolean showWindow = false;
    /**
     * The streams in place before the first redirect, restored when the standalone window closes.
     */
    private PrintStream stdErr;
    private PrintStream stdOut;
    /**
     * Set by the log command. When true, DoAddLine also appends each line to logFileName.
     */
    private boolean isLog = false;
    private String logFileName = "";

    /**
     * False means docked as a bottom panel, true means a separate window. The dock menu action
     * toggles it.
     */
    private boolean standAloneWindow = false;

    /**
     * True once the docked View has been built and added. The dock toggle clears it so that
     * showWindow builds the view again.
     */
    private boolean added = false;

    private View view;

    /**
     * Tracks whether the docked panel is on screen, through the PanelListener. DoAddLine reads it
     * to bring the console up when output arrives.
     */
    private boolean isVisible = false;

    // ***************************************************************************
    // Public methods
    // ***************************************************************************

    //----------------------------------------------------------------------------
    /**
    * @return the dependencies required for this plugin.
    */
    public BStringList getDependancies ()
    {
        // Each add is wrapped on its own, so a duplicate name cannot stop the other name from
        // being listed.
        BStringList requires = new BStringList ();

        try
        {
            requires.add ("com.id.shared.gui.commandline.BCommandLine");
        }
        catch (DuplicateStringException e)
        {
            // do nothing
        }

        try
        {
            requires.add ("com.id.shared.gui.windowmanager.BWindowManager");
        }
        catch (DuplicateStringException e)
        {
            // do nothing
        }

        return requires;
    }

    //----------------------------------------------------------------------------
    /**
    * Setup the command gui
    * @param properties setup parameters
    */
    public void setup (BStringList properties)
    {
        // The input field sits under the scrolling read-only output, and all keys are bound only
        // while the input field has focus.
        panel.setLayout (new BorderLayout ());
        panel.add (input, BorderLayout.SOUTH);
        panel.add (scrollPane, BorderLayout.CENTER);

        output.setEditable (false);
        output.setFont (font);
        output.addFocusListener (new OnFocus ());

        // OnEnter receives the field's text as the action command, and that text is what gets
        // queued.
        input.addActionListener (new OnEnter (input));
        input.setFont (font);
        input.registerKeyboardAction (new OnUpArrow (), KeyStroke.getKeyStroke (KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
        input.registerKeyboardAction (new OnDownArrow (), KeyStroke.getKeyStroke (KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
        input.registerKeyboardAction (new OnHelpKey (), KeyStroke.getKeyStroke (KeyEvent.VK_F1, 0), JComponent.WHEN_FOCUSED);
        input.registerKeyboardAction (new OnF3 (), KeyStroke.getKeyStroke (KeyEvent.VK_F3, 0), JComponent.WHEN_FOCUSED);
        input.registerKeyboardAction (new OnEscape (), KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
        input.addFocusListener (new OnFocus ());
        input.registerKeyboardAction (new OnTab (), KeyStroke.getKeyStroke (KeyEvent.VK_TAB, 0), JComponent.WHEN_FOCUSED);

        // The toolbar button and the menu item below both use OnShowButton, so they behave the
        // same way.
        showButton = new JButton (BSwingUtilities.getImage (this, "/com/id/shared/images/cmd.gif"));
        BAddToolBarCE addButtonCE = new BAddToolBarCE (this);
        addButtonCE.addButton (showButton);
        showButton.addActionListener (new OnShowButton ());

        dispatchEvent (addButtonCE);

        // Gives the command line this console's input queue and a PrintStream over CommandOutput.
        dispatchEvent (new BSetCmdStreamCE (this, inputStream, new PrintStream (outputStream), true));

        // Add a menu item to file menu
        BAddMenuItemCE addMenuCe = new BAddMenuItemCE (this, showMenuItem, new BString (this, "CommandPrompt"), new BString (this, "fileMenu"));
        showMenuItem.addActionListener (new OnShowButton ());
        dispatchEvent (addMenuCe);

        // The check box starts checked while the console is docked. Each toggle tears down the
        // current host, flips standAloneWindow and calls showWindow to rebuild in the other mode.
        final JCheckBoxMenuItem item = GUIBuilder
                .createCheckBoxMenuItem (
                        new ExtendedAction ("Module loader andocken")
                        {
                            public void actionPerformed (ActionEvent e)
                            {
                                // Standalone to docked: closes the window and clears added so that
                                // showWindow builds a fresh View.
                                if (standAloneWindow)
                                {
                                    standAloneWindow = false;

                                    BCloseWindowCE closeWindowCE = new BCloseWindowCE (this, panel);
                                    dispatchEvent (closeWindowCE);
                                    added = false;

                                    showWindow ();
                                }
                                else
                                {
                                    standAloneWindow = true;

                                    // Docked to standalone: removes the View from the bottom area
                                    // before showWindow opens the window.
                                    BRemovePanelCE removePanelCe = new BRemovePanelCE (this, view, BAddPanelCE.kBottom);
                                    dispatchEvent (removePanelCe);
                                    added = false;

                                    showWindow ();
                                }

                            }
                        }, !standAloneWindow);

        // doDialect runs last because it needs showButton, which was created above.
        dispatchEvent (new BAddMenuItemCE (this, item, new BString (this, "DockCommandPrompt"), new BString (this, "View")));

        doDialect ();
    }

    //----------------------------------------------------------------------------
    /**
    * Show the console window.
    */
    public void showWindow ()
    {
        // In standalone mode a new window event is sent on every call. BCmdWindowListener then
        // handles stream redirection on activation.
        if (standAloneWindow)
        {
            final BAddWindowCE ce = new BAddWindowCE (this, panel, new BString (this, "CommandPrompt"));
            ce.addWindowListener (new BCmdWindowListener ());
            panel.setSize (400, 400);
            input.requestDefaultFocus ();
            isShowing = true;
            dispatchEvent (ce);
        }
        else
        {
            // The first docked show builds the View with a clear button, registers it at kBottom
            // and redirects the streams. Later calls only restore and select the existing panel.
            if (!added)
            {
                final Icon consoleViewIcon = GUIBuilder.getIcon ("/com/id/shared/images/console_view.gif");
                view = new View (consoleViewIcon, new BString (this, "CommandPrompt").toString ());
                view.setContent (panel);

                view.getToolBar ().add (
                        GUIBuilder.createToolButton (new ExtendedAction ("", "/com/id/shared/images/clear_co.gif", GUIUtils.i18n (this, "clear"))
                        {
                            public void actionPerformed (ActionEvent e)
                            {
                                output.setText ("");
                            }
                        }));

                // kBottom is the same location the remove, restore and select events name.
                final BAddPanelCE ce = new BAddPanelCE (this, view, new BString (this, "CommandPrompt"), BAddPanelCE.kBottom, false);

                // Keeps isVisible in line with the panel state. Minimized and deselected count as
                // hidden, and the other three states count as shown.
                ce.setPanelListener (new PanelListener ()
                {
                    @Override
                    public void minimized ()
                    {
                        isVisible = false;
                    }

                    @Override
                    public void maximized ()
                    {
                        isVisible = true;
                    }

                    @Override
                    public void restored ()
                    {
                        isVisible = true;
                    }

                    @Override
                    public void deselected ()
                    {
                        isVisible = false;
                    }

                    @Override
                    public void selected ()
                    {
                        isVisible = true;
                    }

                });

                dispatchEvent (ce);
                added = true;
                // Redirection happens only after the panel exists, so the first redirected output
                // already has somewhere to appear.
                setStdOutErr ();

                dispatchEvent (new BSelectPanelCE (this, view, BAddPanelCE.kBottom));
                isVisible = true;
            }
            else
            {
                // The panel may be minimized, so it is restored before it is selected.
                dispatchEvent (new BRestorePanelCE (this, BAddPanelCE.kBottom));
                dispatchEvent (new BSelectPanelCE (this, view, BAddPanelCE.kBottom));
                isVisible = true;
            }
        }
    }

    //----------------------------------------------------------------------------
    /**
    * BCommandGui event handler
    * @param source
    * @param event
    */
    public void onBCommandEvent (Object source, BCommandEvent event)
    {
        if (event instanceof BBootCE)
        {
            // get the undo manager and register it with the input field
            BRegisterUndoCE registerUndoCE = new BRegisterUndoCE (input);

            // A status of 1 means the undo manager took the input field. Only then is its listener
            // attached to the field's document, so typing becomes undoable.
            if (dispatchEventAndWait (registerUndoCE).getStatus () == 1)
            {
                undoManager = registerUndoCE.getUndoListener ();
                input.getDocument ().addUndoableEditListener (undoManager);
            }

            if (showWindow)
            {
                showWindow ();
            }
        }
        else if (event instanceof BDialectChangeCE)
        {
            doDialect ();
        }
        else if (event instanceof BClearCmdCE)
        {
            output.setText ("");
        }
        else if (event instanceof BLogCmdCE)
        {
            BStringList params = ((BLogCmdCE) event).getParams ();

            // A log command with no arguments changes nothing. With arguments, the second one
            // switches logging on only if it is exactly "on", and the file name defaults to the
            // fixed path when no third argument is given. For example, "log on out.txt" sets isLog
            // to true and logFileName to out.txt.
            if (params.getCount () != 0)
            {
                // verify parameters
                if (params.getCount () < 2)
                {
                    output.append ("Format: log on|off <filename>|c:\\log.txt");
                }

                if (params.getCount () > 1)
                {
                    isLog = params.get (1).equals ("on");
                }

                if (params.getCount () > 2)
                {
                    logFileName = params.get (2);
                }
                else
                {
                    logFileName = "c:\\log.txt";
                }
            }
        }
    }

    // ***************************************************************************
    // Protected methods
    // ***************************************************************************

    //----------------------------------------------------------------------------
    /**
    * Select the command line window.
    */
    protected void selectCommandLine ()
    {
        // Brings the standalone console window to the front. OnShowButton uses it when the window
        // is already showing.
        dispatchEvent (new BSelectWindowCE (this, panel));
    }

    //----------------------------------------------------------------------------
    /**
    * Invoked when the dialect has changed.
    * Override to implement your own version of this method.
    */
    protected void doDialect ()
    {
        BSwingUtilities.setToolTip (showButton, BDialect.getString (this, "showToolTip"));
    }

    // ***************************************************************************
    // Private methods
    // ***************************************************************************
    //
    //----------------------------------------------------------------------------
    /**
    * Redirects standard out and err to the console
    */
    private void setStdOutErr ()
    {
        // The console takes over the undo manager each time it becomes active, and relinquishes it
        // on deactivation in BCmdWindowListener.
        if (undoManager != null)
        {
            undoManager.setUndoManager ();
        }

        // Saved once, before the first redirect, so windowClosing can restore the original streams.
        if (stdErr == null)
        {
            stdErr = System.err;
            stdOut = System.out;
        }
        
        // When stdout already goes to Log4j, replacing System.out here would bypass logging.
        // Instead, the Log4j console appender is pointed at this console.
        if (!SystemOutToLog4j.isRedirected())
        {
            System.setErr (new PrintStream (outputStream));
            System.setOut (new PrintStream (outputStream));
        }
        else
        {
            // This runs on every activation of the standalone window, so the swap may be attempted
            // more than once.
            replaceConsoleAppenderWithOutputStreamAppender(outputStream); 
        }

        input.requestFocus ();
    }

    private void replaceConsoleAppenderWithOutputStreamAppender(OutputStream outputStream)
    {

        // Puts Log4j output into the console by swapping the first console appender on the root
        // logger for an OutputStreamAppender with the same name, layout and filter. If the root
        // logger has no console appender, nothing changes.
        Objects.requireNonNull(outputStream);

        // The cast relies on Log4j core being the active implementation. false asks for the
        // context without the caller's class loader.
        LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);

        ConsoleAppender existingConsoleAppender = getExistingConsoleAppender(loggerContext);
        if (existingConsoleAppender == null)
        {
            return;
        }

        // The new appender is started before it is attached, so it can take events as soon as a
        // logger uses it.
        OutputStreamAppender outputStreamAppender = createAndStartOutputStreamAppender(outputStream, existingConsoleAppender);

        replaceAppenders(loggerContext, existingConsoleAppender, outputStreamAppender);
    }

    private void replaceAppenders(LoggerContext loggerContext, ConsoleAppender existingConsoleAppender,
            OutputStreamAppender outputStreamAppender)
    {
        // Every configured logger is checked, because each LoggerConfig holds its own appender
        // references by name.
        loggerContext.getConfiguration().getLoggers().keySet().forEach
        (name -> replaceAppender(existingConsoleAppender, outputStreamAppender, loggerContext.getConfiguration().getLoggerConfig(name)));
    }

    private void replaceAppender(ConsoleAppender existingConsoleAppender, OutputStreamAppender outputStreamAppender,
            LoggerConfig loggerConfig)
    {
        // Only loggers that reference the console appender by name get the replacement. The new
        // appender is added at the logger's own level, with no extra filter.
        if (loggerConfig.getAppenders().containsKey(existingConsoleAppender.getName()))
        {
            loggerConfig.removeAppender(existingConsoleAppender.getName());
            loggerConfig.addAppender(outputStreamAppender, loggerConfig.getLevel(), null);
        }
    }

    private OutputStreamAppender createAndStartOutputStreamAppender(OutputStream outputStream,
            ConsoleAppender existingConsoleAppender)
    {
        // Reusing the console appender's name keeps lookups by name pointing at the replacement
        // once it is attached.
        OutputStreamAppender outputStreamAppender = OutputStreamAppender.newBuilder()
                .setName(existingConsoleAppender.getName())
                .setTarget(outputStream)
                .setLayout(existingConsoleAppender.getLayout())
                .setFilter(existingConsoleAppender.getFilter())
                .build();
        outputStreamAppender.start();

        return outputStreamAppender;
    }

    private ConsoleAppender getExistingConsoleAppender(LoggerContext loggerContext)
    {
        // Returns the first ConsoleAppender in the root logger's appender map, or null if the map
        // holds none.
        return loggerContext.getRootLogger().getAppenders().values().stream()
                .filter(appender -> appender instanceof ConsoleAppender)
                .map(ConsoleAppender.class::cast)
                .findFirst()
                .orElse(null);
    }

    // ***************************************************************************
    // Inner classes
    // ***************************************************************************

    //============================================================================
    class OnEnter
        implements ActionListener
    {
        JTextField input;

        OnEnter (JTextField input)
        {
            this.input = input;
        }

        public void actionPerformed (ActionEvent e)
        {
            // Logs the command, queues it and records it in history. It then resets the history
            // position and clears the field for the next line.
            String action = e.getActionCommand ();
            Debug.doPrintln ("Action " + action);
            // Every Enter is queued, even an empty one, but only non-empty lines enter history.
            inputStream.addCommand (action);
            if (action.length () > 0)
            {
                try
                {
                    history.add (action);
                }
                catch (DuplicateStringException e1)
                {
                    // do nothing
                }
            }
            // Resetting to 0 makes the next Up press save the new text and start again from the
            // newest entry.
            historyIndex = 0;
            input.setText ("");
        }

    }

    //============================================================================
    class CommandInput
        extends InputStream
    {
        /**
         * A FIFO of characters, shared between the event thread that adds commands and the thread
         * that blocks in read. It is guarded by its own monitor.
         */
        StringBuffer commands = new StringBuffer ();

        void addCommand (String command)
        {
            // notify wakes a reader blocked in read. Each command ends with a newline, so a
            // line-based reader sees one line per Enter.
            synchronized (commands)
            {
                commands.append (command);
                commands.append ('\n');
                commands.notify ();
            }
        }

        public int read ()
        {
            char chr;
            boolean interrupted = false;

            synchronized (commands)
            {
                // Blocks until text is queued, so read never returns -1 and the stream never
                // reaches end of input. An interrupt does not end the wait; it is only remembered.
                while (commands.length () == 0)
                {
                    try
                    {
                        commands.wait ();
                    }
                    catch (InterruptedException e)
                    {
                        interrupted = true;
                    }
                }
                chr = commands.charAt (0);
                commands.delete (0, 1);
            }
            // Sets the interrupt flag again after the wait, so callers can still see that an
            // interrupt happened.
            if (interrupted)
            {
                Thread.currentThread ().interrupt ();
            }
            // Returns one UTF-16 char per call, so a character above 0x7F comes back as its char
            // value rather than as an encoded byte.
            return (int) chr;
        }
    }

    //============================================================================
    class CommandOutput
        extends OutputStream
    {
        String line = new String ();
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream ();

        /**
         * Delegates to OutputStream's loop, which calls write(int) once per byte, so newline
         * detection sees every byte. Holding the lock keeps a whole buffer from being interleaved
         * with another thread's write.
         */
        public synchronized void write (byte[] b, int off, int len) throws IOException
        {
            super.write (b, off, len);
        }

        public synchronized void write (int chr)
        {
            // Bytes are collected and decoded with the platform charset, as used by the
            // PrintStreams writing here, so multi-byte characters stay whole.
            bytes.write (chr);
            // A line is handed on only when its newline byte arrives. Explicit flushes from a
            // PrintStream can also hand on a partial or empty line.
            if ((char) chr == '\n')
            {
                flush ();
            }
        }

        public synchronized void flush ()
        {
            // Copies and empties the buffer under the lock, then passes the text to the event
            // thread, because Swing components must not be touched from the writing thread.
            line = bytes.toString ();
            bytes.reset ();
            SwingUtilities.invokeLater (new DoAddLine (line));
            line = "";
        }
    }

    //============================================================================
    class DoAddLine
        implements Runnable
    {
        String line;

        DoAddLine (String line)
        {
            this.line = line;
        }

        public void run ()
        {
            // Any output brings the console up if it is hidden. isVisible is set first, so further
            // lines queued in the meantime do not call showWindow again.
            if (!isVisible)
            {
                isVisible = true;
                showWindow ();
            }
            output.append (line);
            // Log to file if logging enabled
            if (isLog)
            {
                FileOutputStream fio = null;
                PrintStream out = null;
                try
                {
                    // The file is opened in append mode and closed for each line. I/O errors are
                    // ignored, so logging failures never reach the console.
                    fio = new FileOutputStream (logFileName, true);
                    out = new PrintStream (fio);
                    out.print (line);
                    out.flush ();
                    out.close ();
                }
                catch (IOException e)
                {}
            }

            if (output.getLineCount () > kHighWaterLimit)
            {
                int linesToDelete = output.getLineCount () - kLowWaterLimit;
                Debug.doPrintln ("Deleting " + linesToDelete + " lines");
                try
                {
                    int offset = output.getLineEndOffset (linesToDelete);
                    output.replaceRange ("", 0, offset);
                }
                catch (Exception e)
                {
                    Debug.doPrintln ("deleting lines", e);
                }
            }

            // Scrolls to the bottom after each append, so the newest output stays in view.
            JScrollBar scrollBar = scrollPane.getVerticalScrollBar ();
            scrollBar.setValue (scrollBar.getMaximum ());
        }
    }

    //============================================================================
    class OnUpArrow
        extends AbstractAction
    {
        public void actionPerformed (ActionEvent e)
        {
            Debug.doPrintln ("Up pressed");
            // Example with three history entries: successive Up presses give historyIndex 1, 2 and
            // 3, which show entries 2, 1 and 0. A fourth press computes -1 and steps the index
            // back, so the field stays on the oldest entry.
            if (historyIndex == 0)
            {
                tempBuffer = input.getText ();
            }
            historyIndex++;
            Debug.doPrintln ("" + historyIndex + " " + history.getCount ());
            // Counting back from the end, so index 1 is the newest entry.
            int thisIndex = history.getCount () - historyIndex;
            if (thisIndex >= 0)
            {
                input.setText (history.get (thisIndex));
            }
            else
            {
                historyIndex--;
            }
        }
    }

    //============================================================================
    class OnDownArrow
        extends AbstractAction
    {
        public void actionPerformed (ActionEvent e)
        {
            Debug.doPrintln ("Down pressed");
            // Down does nothing at index 0. Moving from 1 to 0 restores the text saved by the
            // first Up press instead of showing a history entry.
            if (historyIndex > 0)
            {
                historyIndex--;
                Debug.doPrintln ("" + historyIndex + " " + history.getCount ());
                if (historyIndex <= 0)
                {
                    input.setText (tempBuffer);
                }
                else
                {
                    int thisIndex = history.getCount () - historyIndex;
                    if (thisIndex >= 0)
                    {
                        input.setText (history.get (thisIndex));
                    }
                }
            }
        }
    }

    //============================================================================
    class OnF3
        extends AbstractAction
    {
        public void actionPerformed (ActionEvent e)
        {
            Debug.doPrintln ("F3 pressed");
            // Recalls the newest entry without changing historyIndex.
            int thisIndex = history.getCount () - 1;
            if (thisIndex >= 0)
            {
                input.setText (history.get (thisIndex));
            }
        }
    }

    //============================================================================
    class OnHelpKey
        extends AbstractAction
    {
        public void actionPerformed (ActionEvent e)
        {
            Debug.doPrintln ("F1 pressed");
            // Queues a help request for whatever is in the field. The field is neither cleared nor
            // added to history.
            inputStream.addCommand ("help " + input.getText ());
        }
    }

    //============================================================================
    class OnEscape
        extends AbstractAction
    {
        public void actionPerformed (ActionEvent e)
        {
            Debug.doPrintln ("ESC pressed");
            input.setText ("");
            // Clearing the index means a later Up press saves the now-empty field as the text to
            // return to.
            historyIndex = 0;
        }
    }

    //============================================================================
    class OnTab
        extends AbstractAction
    {
        public void actionPerformed (ActionEvent e)
        {
            Debug.doPrintln ("TAB pressed");
        }
    }

    //============================================================================
    class OnFocus
        extends FocusAdapter
    {
        public void focusGained (FocusEvent e)
        {
        }
    }

    //============================================================================
    class BCmdWindowListener
        extends BWindowAdapter
    {
        public void windowDeactivated (BWindowEvent event)
        {
            if (undoManager != null)
            {
                // Lets other components take the undo manager while this window is inactive.
                undoManager.relinquishUndoManager ();
            }
        }

        public void windowActivated (BWindowEvent event)
        {
            // Redirects the streams again every time the window gains focus, in case they were
            // changed while it was inactive.
            setStdOutErr ();
        }

        public void windowClosed (BWindowEvent event)
        {
            // Clearing isShowing lets the show button open a new window next time instead of
            // trying to select a closed one.
            isShowing = false;
            windowDeactivated (event);
        }

        public void windowClosing (BWindowEvent event)
        {
            // Restores the streams saved before the first redirect.
            System.setErr (stdErr);
            System.setOut (stdOut);
        }
    }

    //============================================================================
    class OnShowButton
        implements ActionListener
    {
        public void actionPerformed (ActionEvent e)
        {
            // isShowing is set only in standalone mode, so the docked console always goes through
            // showWindow, which restores and selects the panel.
            if (isShowing)
            {
                selectCommandLine ();
            }
            else
            {
                showWindow ();
            }
        }
    }
}

//==============================================================================
