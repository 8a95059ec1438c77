/*
 * Builds and owns the application's single Swing main frame, its File and Window menus and three
 * agents (menu, window and panel), and sends window-related command events on to them. setup must
 * run first: it applies the look and feel, creates the menus and agents, registers each agent's
 * command line, wires up exit handling and sizes the frame. onBCommandEvent runs on the caller's
 * thread and queues the selected event types as a BWorkerThread on the Swing event dispatch
 * thread, which branches on the event type. Closing the frame or choosing the exit item asks a
 * yes/no question, and a yes shuts the kernel down.
 */
package com.id.shared.gui.windowmanager;

import com.id.shared.BStringList;
import com.id.shared.FileProperties;
import com.id.shared.debug.Debug;
import com.id.shared.gui.commandline.event.BHandleStdOutCE;
import com.id.shared.gui.commandline.event.BRegisterCmdCE;
import com.id.shared.gui.commandline.event.BStandardOutCE;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.dialect.event.BDialectChangeCE;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.gui.windowmanager.event.BAddMenuItemCE;
import com.id.shared.gui.windowmanager.event.BAddPanelCE;
import com.id.shared.gui.windowmanager.event.BAddStatusCE;
import com.id.shared.gui.windowmanager.event.BAddToolBarCE;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.gui.windowmanager.event.BCloseWindowCE;
import com.id.shared.gui.windowmanager.event.BDeIconifyMainWindowCE;
import com.id.shared.gui.windowmanager.event.BGetFilesCE;
import com.id.shared.gui.windowmanager.event.BIconifyMainWindowCE;
import com.id.shared.gui.windowmanager.event.BMainWindowPropsCE;
import com.id.shared.gui.windowmanager.event.BMaximizePanelCE;
import com.id.shared.gui.windowmanager.event.BMinimizePanelCE;
import com.id.shared.gui.windowmanager.event.BRemoveMenuItemCE;
import com.id.shared.gui.windowmanager.event.BRemovePanelCE;
import com.id.shared.gui.windowmanager.event.BRemoveStatusCE;
import com.id.shared.gui.windowmanager.event.BRemoveToolBarCE;
import com.id.shared.gui.windowmanager.event.BRestorePanelCE;
import com.id.shared.gui.windowmanager.event.BSelectPanelCE;
import com.id.shared.gui.windowmanager.event.BSelectWindowCE;
import com.id.shared.gui.windowmanager.event.BWindowCE;
import com.id.shared.kernel.BCommandComplete;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BKernel;
import com.id.shared.kernel.BPlugin;
import com.id.shared.kernel.event.BBootCE;
import com.id.shared.kernel.event.BShutdownCE;
import com.id.shared.log.CustomLoggingManagerFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class BWindowManager extends BPlugin
{
	/** Main frame */
	protected static final JFrame mainFrame = new JFrame();

	/**
	 * Both menus are created in setup. windowMenu is always handed to BWindowAgent, but it is
	 * added to the menu bar only when showWindowMenu is true.
	 */
	private JMenu fileMenu, windowMenu;
	private JMenuItem exitMenuItem = null;
	private BMenuAgent menuAgent = null;
	private BPanelAgent panelAgent = null;
	private BWindowAgent windowAgent = null;
	/**
	 * One instance serves two roles: it is the action listener of the exit item and the window
	 * listener of the frame, so both routes lead to doSystemExit.
	 */
	private final BExitListener exitListener = new BExitListener();
	/**
	 * Must be cleared before setup runs to keep the Window menu out of the menu bar.
	 */
	protected boolean showWindowMenu = true;

	/**
	 * Holds the title from the last BMainWindowPropsCE so that doDialect can apply it again. While
	 * it is null, doDialect leaves the frame title as it is.
	 */
	private String title = null;
	/**
	 * Passed unchanged to BWindowAgent in setup.
	 */
	private final boolean enableSpecialKeyHandling;

	//~ Constructors ---------------------------------------------------------------------------------------------------

	public BWindowManager()
	{
		// The public constructor always enables special key handling.
		this(true);
	}

	protected BWindowManager(boolean enableSpecialKeyHandling)
	{
		this.enableSpecialKeyHandling = enableSpecialKeyHandling;
	}

	//~ Methods --------------------------------------------------------------------------------------------------------

	/**
	 *  Set Look & Feel
	 */
	protected void setLookAndFeel()
	{
		try
		{
			// A missing theme_type gives 0, which keeps the current look and feel. 1 selects the
			// system one, 2 and 4 load the class named by theme_class, and any other value changes
			// nothing.
			int type = FileProperties.current().getIntProperty("theme_type", 0);
			switch (type)
			{
				case 0:
					break;
				case 1:
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					break;
				case 4:
				case 2:
					String lafClassName = FileProperties.current().getProperty("theme_class");
					UIManager.setLookAndFeel(lafClassName);
					break;
			}
			// Runs for every theme_type, including 0 and unmatched values, so the frame's
			// component tree is refreshed with whatever look and feel is now active.
			SwingUtilities.updateComponentTreeUI(mainFrame);
		}
		catch (Exception ex)
		{
			// Any failure, such as a class that cannot be loaded, is only logged, and setup
			// carries on with the previous look and feel.
			CustomLoggingManagerFactory.getInstance().getCustomLogging(this.getClass()).warn(
				"Could not set Look&Feel!",
				ex);
		}
	}

	public void setup(BStringList commandLine)
	{
		// The look and feel is set first so that the menus and components created below are built
		// with it.
		setLookAndFeel();

		// Default init
		fileMenu = new JMenu();
		windowMenu = new JMenu();

		exitMenuItem = new JMenuItem();
		exitMenuItem.addActionListener(this.exitListener);

		// Frame init
		mainFrame.getContentPane().setLayout(new BorderLayout());

		// Init
		menuAgent = new BMenuAgent();
		// The second command-line entry is passed on to the window agent. With fewer than two
		// entries, null is passed instead.
		if (commandLine.getCount() > 1)
			windowAgent = new BWindowAgent(
				mainFrame,
				windowMenu,
				commandLine.get(1),
				this.enableSpecialKeyHandling);
		else
			windowAgent = new BWindowAgent(mainFrame, windowMenu, null, this.enableSpecialKeyHandling);
		panelAgent = new BPanelAgent(mainFrame);

		// Build the menu
		menuAgent.addMenu(fileMenu, 1, new BString(BAddMenuItemCE.kFileMenu), new BString("filemn"));
		if (showWindowMenu)
			menuAgent.addMenu(windowMenu, 0, new BString(BAddMenuItemCE.kWindowMenu), new BString("windowmn"));

		// Installed only after both menus have been added, so the bar the menu agent returns
		// already holds them.
		mainFrame.setJMenuBar(menuAgent.getMenuBar());

		// Register commands for agents
		dispatchEvent(
			new BRegisterCmdCE(
				this,
				BDialect.getString(this, "menucmd"),
				menuAgent.getCommandLine()));
		dispatchEvent(
			new BRegisterCmdCE(
				this,
				BDialect.getString(this, "windowcmd"),
				windowAgent.getCommandLine()));
		dispatchEvent(
			new BRegisterCmdCE(
				this,
				BDialect.getString(this, "panelcmd"),
				panelAgent.getCommandLine()));

		// Add exit button
		final BAddMenuItemCE ce =
			new BAddMenuItemCE(this, exitMenuItem, new BString(this, "exit"), new BString("file"));
		// The exit item is added by a direct call rather than by dispatching the event, so it is
		// in place before the frame is shown.
		menuAgent.addMenuItem(ce);
		mainFrame.addWindowListener(exitListener);
		// Closing the frame does nothing by itself. BExitListener.windowClosing asks the user
		// first, and only a yes shuts down.
		mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// Show frame
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The defaults inset the frame 50 pixels from each screen edge. For example, a 1920x1080
		// screen gives x=50, y=50, width 1820 and height 980. The frame stays hidden here; the
		// boot event shows it.
		mainFrame.setBounds(
			windowAgent.loadWindowBounds(
				"Mainframe",
				50,
				50,
				screenSize.width - 100,
				screenSize.height - 100));

		// Work with the dialect bundle!
		doDialect();
	}

	/**
	 * Also run on BDialectChangeCE, so the icon, the stored title, the agents' texts and the exit
	 * mnemonic all follow the current dialect.
	 */
	protected void doDialect()
	{
		BSwingUtilities.setFrameIcon(mainFrame, windowAgent.getLargeWindowIcon().getImage());
		if (title != null)
			BSwingUtilities.setFrameTitle(mainFrame, title);

		menuAgent.doDialect();
		windowAgent.doDialect();
		panelAgent.doDialect();

		// Only the first character of the translated string becomes the mnemonic.
		exitMenuItem.setMnemonic(BDialect.getString(this, "exitmn").charAt(0));
	}

	/**
	 *  Get the focus owner.
	 * @return The owning component
	 */
	public static Component getFocusOwner()
	{
		// Static, so it works without an instance. It returns null when no component in this
		// context owns the keyboard focus.
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
	}

	public void onBCommandEvent(Object source, BCommandEvent event)
	{
		// Bounds are saved on the caller's thread right away. BShutdownCE is not in the list
		// below, so nothing else is queued for it.
		if (event instanceof BShutdownCE)
		{
			windowAgent.saveWindowBounds("Mainframe", mainFrame.getBounds());
			windowAgent.saveAllWindows();
		}

		// Only events of these types reach the worker. Its branches for other event classes are
		// reached only when those classes are subtypes of one of these.
		if ((event instanceof BWindowCE)
				|| (event instanceof BStandardOutCE)
				|| (event instanceof BBootCE)
				|| (event instanceof BDialectChangeCE)
				|| (event instanceof BMainWindowPropsCE)
				|| (event instanceof BIconifyMainWindowCE)
				|| (event instanceof BDeIconifyMainWindowCE))
		{
			// Swing events must get executed in the EventDispatch thread to prevent concurrency problems!
			final BWorkerThread thread = new BWorkerThread(event);

			// The boot event keeps its auto completion
			if (!(event instanceof BBootCE))
				event.setAutoComplete(false);

			// Returns at once. Queued events run on the dispatch thread in the order they arrived.
			SwingUtilities.invokeLater(thread);
		}
	}

	/**
	 * Ask the user and shut down the system
	 */
	protected void doSystemExit()
	{
		// The question text comes from the dialect bundle under reallyQuit.
		doSystemExit(BDialect.getString(this, "reallyQuit"));
	}

	/**
	 *
	 * @param text The question shown to the user
	 */
	protected void doSystemExit(String text)
	{
		Debug.doPrintln("Exit");

		final BExitComplete complete = new BExitComplete();

		// The dispatch returns without an answer. The user's choice arrives later in
		// BExitComplete.doComplete, which shuts down only on YES_OPTION.
		final BStandardOutCE ce = new BStandardOutCE(this, text, true, complete);
		ce.setMessageType(JOptionPane.QUESTION_MESSAGE);
		ce.setUserResponseOption(BStandardOutCE.kYesNoOption);

		dispatchEvent(ce);
	}

	//~ Inner Classes --------------------------------------------------------------------------------------------------

	class BExitComplete implements BCommandComplete
	{
		/*
		 * (non-Javadoc)
		 * @see com.id.shared.kernel.BCommandComplete#doComplete(com.id.shared.kernel
		 * .BCommandEvent, int)
		 */
		public void doComplete(BCommandEvent ce, int param1)
		{
			// Shutdown the system
			if (((BStandardOutCE) ce).getUserResponse() == JOptionPane.YES_OPTION)
				getKernel().doShutdown();
		}
	}

	/**
	 * Listener for exit button
	 */
	class BExitListener extends WindowAdapter implements ActionListener
	{
		/**
		 * Fires when the user closes the main frame through its window controls.
		 */
		public void windowClosing(WindowEvent event)
		{
			doSystemExit();
		}

		public void actionPerformed(ActionEvent ae)
		{
			// Checks the source so that only the exit item starts the exit question.
			if (ae.getSource() == exitMenuItem)
				doSystemExit();
		}
	}

	/**
	 * Carries one event onto the dispatch thread and runs the agent call that matches its type.
	 */
	class BWorkerThread implements Runnable
	{
		private final BCommandEvent ce;

		public BWorkerThread(BCommandEvent ce)
		{
			this.ce = ce;
		}

		/*
		 * Do the work now!
		 *
		 * @see java.lang.Runnable#run()
		 */
		public void run()
		{
			if (ce instanceof BBootCE)
			{
				// The frame is shown only when neither the no-GUI mode nor the dialog mode is set.
				mainFrame.setVisible(!BKernel.getNoGUI() && !BKernel.getDialog());
				dispatchEvent(new BHandleStdOutCE(this, false));
				// The panels are initialised after the frame's visibility is set and before the
				// window agent shows all frames.
				panelAgent.doInitialisation();
				windowAgent.showAllFrames();
			}
			else if (ce instanceof BAddPanelCE)
				panelAgent.addPanel((BAddPanelCE) ce);
			else if (ce instanceof BRestorePanelCE)
				panelAgent.restorePanel((BRestorePanelCE) ce);
			else if (ce instanceof BMinimizePanelCE)
				panelAgent.minimizePanel((BMinimizePanelCE) ce);
			else if (ce instanceof BMaximizePanelCE)
				panelAgent.maximizePanel((BMaximizePanelCE) ce);
			else if (ce instanceof BAddWindowCE)
				windowAgent.addWindow((BAddWindowCE) ce);
			else if (ce instanceof BSelectWindowCE)
				windowAgent.selectWindow((BSelectWindowCE) ce);
			else if (ce instanceof BCloseWindowCE)
				windowAgent.closeWindow((BCloseWindowCE) ce);
			else if (ce instanceof BStandardOutCE)
				windowAgent.doStandardOut((BStandardOutCE) ce);
			else if (ce instanceof BAddMenuItemCE)
				menuAgent.addMenuItem((BAddMenuItemCE) ce);
			else if (ce instanceof BRemoveMenuItemCE)
				menuAgent.removeMenuItem((BRemoveMenuItemCE) ce);
			else if (ce instanceof BRemovePanelCE)
				panelAgent.removePanel((BRemovePanelCE) ce);
			else if (ce instanceof BSelectPanelCE)
				panelAgent.selectPanel((BSelectPanelCE) ce);
			else if (ce instanceof BRemoveStatusCE)
				panelAgent.removeStatus((BRemoveStatusCE) ce);
			else if (ce instanceof BAddStatusCE)
				panelAgent.addStatus((BAddStatusCE) ce);
			else if (ce instanceof BRemoveToolBarCE)
				panelAgent.removeToolBar((BRemoveToolBarCE) ce);
			else if (ce instanceof BAddToolBarCE)
				panelAgent.addToolBar((BAddToolBarCE) ce);
			else if (ce instanceof BStandardOutCE)
				windowAgent.doStandardOut((BStandardOutCE) ce);
			else if (ce instanceof BDialectChangeCE)
				doDialect();
			else if (ce instanceof BGetFilesCE)
				windowAgent.doGetFile((BGetFilesCE) ce);
			else if (ce instanceof BMainWindowPropsCE)
			{
				// The title is stored as well as set, so a later dialect change restores it.
				title = ((BMainWindowPropsCE) ce).getTitle();
				BSwingUtilities.setFrameTitle(mainFrame, title);
			}
			else if (ce instanceof BIconifyMainWindowCE)
				mainFrame.setExtendedState(Frame.ICONIFIED);
			else if (ce instanceof BDeIconifyMainWindowCE)
				mainFrame.setExtendedState(Frame.NORMAL);
		}
	}

	/**
	 *  Get the application main frame
	 *
	 * @return Es wird der aktive mainframe geliefert.
	 */
	public static JFrame getMainFrame()
	{
		// The frame is static and created when the class loads, so every instance and caller
		// shares the same frame.
		return mainFrame;
	}
}
