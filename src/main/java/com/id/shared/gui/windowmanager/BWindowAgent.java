package com.id.shared.gui.windowmanager;

import com.id.shared.BStringList;
import com.id.shared.UserProperties;
import com.id.shared.app.font.FontCategory;
import com.id.shared.app.font.FontControlList;
import com.id.shared.app.font.FontManager;
import com.id.shared.debug.Debug;
import com.id.shared.gui.commandline.BOnCommand;
import com.id.shared.gui.commandline.event.BStandardOutCE;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.windowmanager.bwt.BFocusManager;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.gui.windowmanager.bwt.BTabListener;
import com.id.shared.gui.windowmanager.bwt.BWindowAdapter;
import com.id.shared.gui.windowmanager.bwt.BWindowBinder;
import com.id.shared.gui.windowmanager.bwt.BWindowEvent;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.gui.windowmanager.event.BAddWindowComplete;
import com.id.shared.gui.windowmanager.event.BCloseWindowCE;
import com.id.shared.gui.windowmanager.event.BGetFilesCE;
import com.id.shared.gui.windowmanager.event.BSelectWindowCE;
import com.id.shared.kernel.BCommandComplete;
import com.id.shared.kernel.BPlugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DesktopManager;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.filechooser.FileFilter;

/**
* The agent places windows on a desktop pane inside the main frame
* and keeps the window menu in step with them.
*/

class BWindowAgent
{
    // Desktop where we place our internal windows.
    private JDesktopPane                desktop                = new JDesktopPane();

    // The name of the image to use in the backgrund of the desktop.
    private String                        imageName = null;
    
    private BDesktopPaneUI                desktopUI = null;
    
    // The desktop's desktop manager :-)
    private DesktopManager                desktopManager;
    
    // A hash table converting a jcomponent into the window containing it
    // If the window is a JInteralFrame it will be used for
    // the desktopManager operations.
    private final Hashtable                contentToWindows    = new Hashtable();
    
    // A hash table of window's and a menuItem.
    private final Hashtable                windowsToMenuItems    = new Hashtable();
    
    // A hash table of menuItem items to window.
    private Hashtable                    menuItemsToWindows    = new Hashtable();
    
    // A hash table of windows to their names.
    // Per window.
    private Hashtable                    windowsToTitles        = new Hashtable();
    
    // Smart frame listener.
    private InternalWindowListener        frameListener = new InternalWindowListener();

    // Default width of a window.
    public static final int                kDefaultWindowWidth = 400;
    
    //Default height of a window.
    public static final int                kDefaultWindowHeight = 300;

    // JFrame we stick our desktop into.
    private JFrame                        mainFrame = null;

    // Window menu.
    private final JMenu windowMenu;
    
    // Command line interpeter for the Window Manager.
    private BWindowCL                    commandLine = new BWindowCL();
    
    // The menu items regarding the window tool listener...
    private JMenuItem                    tileHMenuItem    = new JMenuItem();                        // Tile horizontal menu item.
    private JMenuItem                    tileVMenuItem    = new JMenuItem();                        // Tile vertical menu item.
    private JMenuItem                    tileMenuItem    = new JMenuItem();                            // Tile menu item.
    private JMenuItem                    cascadeMenuItem = new JMenuItem();                        // Cascade menu item.

    // Window tool listener.
    private BWindowToolListener            windowToolListener = new BWindowToolListener();            // Window Tool listener.
    
    // A count of the number of times a window has been created.
    private int                            frameCount = 0;
    
    // Font control.
    private FontControlList                fcl = new FontControlList();

    private final boolean enableSpecialKeyHandling;

    /**
    * Class Constructor.</p>
    */
    public BWindowAgent(JFrame mainFrame,JMenu windowMenu, String imageName, boolean enableSpecialKeyHandling)
    {
        this.enableSpecialKeyHandling = enableSpecialKeyHandling;
        this.mainFrame = mainFrame;
        this.windowMenu = windowMenu;
        this.imageName = imageName;
        
        // Get the desktop.
        desktop = new JDesktopPane();
        desktop.setBackground(Color.lightGray);
        desktopManager = desktop.getDesktopManager();
        
        // The desktop pane UI.
        if (this.imageName == null)
            desktopUI = new BDesktopPaneUI();
        else
            desktopUI = new BDesktopPaneUI(this.imageName);
        
        // Assign the UI to the desktop pane...
        desktop.setUI(desktopUI);
        
        // Install a window tool listener for those nasty little menu items...
        tileHMenuItem.addActionListener(windowToolListener);
        tileVMenuItem.addActionListener(windowToolListener);
        tileMenuItem.addActionListener(windowToolListener);
        cascadeMenuItem.addActionListener(windowToolListener);
        
        // Add the menu items to the menu.
        this.windowMenu.add(tileMenuItem);
        // The four tool items must stay the only entries ahead of the window list.
        // addWindowToWindowList and doWindowClose count on exactly four of them, plus the
        // separator at index 4.
        this.windowMenu.add(cascadeMenuItem);
        this.windowMenu.add(tileVMenuItem);
        this.windowMenu.add(tileHMenuItem);
        
        // Register the menu items with the Font Control List and
        // apply the current font to the menu.
        fcl.addComponent(tileHMenuItem,new FontCategory(0));
        fcl.addComponent(tileVMenuItem,new FontCategory(0));
        fcl.addComponent(tileMenuItem,new FontCategory(0));
        fcl.addComponent(cascadeMenuItem,new FontCategory(0));
        fcl.addComponent(windowMenu,new FontCategory(0));
        
        // Assign the current set of fonts to the font control list.
        updateFonts();
        
        // Turn off the window tools :-)
        enableWindowTools(false);
        
        mainFrame.getContentPane().add(desktop,BorderLayout.CENTER);

        // The focus manager is set for the whole application, not just this frame.
        if (enableSpecialKeyHandling)
        {
            // Need to set up the tab key ;-)
            BFocusManager myFocusManager =
                    new BFocusManager(new BTabListener(desktop));
            
            FocusManager.setCurrentManager(myFocusManager);
            mainFrame.addKeyListener(myFocusManager);
            desktop.resetKeyboardActions();
        }

        // Tell Font Manager to report back changes.
        FontManager.current().addPropertyChangeListener(
            new PropertyChangeListener(){public void propertyChange(PropertyChangeEvent pce){updateFonts();}});
    }
    
    /**
    * A windowTools convenience method to enable the window menu items 
    * regarding the windowToolListener
    */
    protected void enableWindowTools(boolean aBoolean)
    {
        tileHMenuItem.setEnabled(aBoolean);
        tileVMenuItem.setEnabled(aBoolean);
        tileMenuItem.setEnabled(aBoolean);
        cascadeMenuItem.setEnabled(aBoolean);
    }
    
    /**
    * Reloads the menu texts and the window titles for the current dialect.
    */
    protected void doDialect()
    {
        Container   nextDialog = null;                // The next window to set the text on.
        Enumeration dialogEnum = windowsToTitles.keys();
        Object     nextTitle = null;
        
        // Load in the names of our menu items and set accordingly.
        tileHMenuItem.setText(BDialect.getString(this,"tileH"));
        tileVMenuItem.setText(BDialect.getString(this,"tileV"));
        tileMenuItem.setText(BDialect.getString(this,"tile"));
        cascadeMenuItem.setText(BDialect.getString(this,"cascade"));
        
        // Each stored title object is re-read through toString. This picks up the new dialect and,
        // for plug-in windows, the current read-only state.
        while(dialogEnum.hasMoreElements())
        {
            nextDialog = (Container)dialogEnum.nextElement();
            nextTitle = windowsToTitles.get(nextDialog);
            if (nextTitle != null)
            {
                if (nextDialog instanceof JInternalFrame)
                {
                    ((JInternalFrame)nextDialog).setTitle(nextTitle.toString());
                }
                else if (nextDialog instanceof JDialog)
                    ((JDialog)nextDialog).setTitle(nextTitle.toString());
            }
        }
    }
    
    /**
    * A convenience method for the plug-in writer.
    */
    protected BOnCommand getCommandLine()
    {
        return commandLine;
    }
    
    /**
    * Produces a dialog box using the text passed in the BStandardOutCE.
    * The BStandardOutCE represents the basis for a dialogue between the
    * object and the user.
    */
    protected void doStandardOut(BStandardOutCE com)
    {
        String                theMessage = com.getMessage(); // The message to be displayed.
        boolean     responseRequired = com.isResponseRequired(); // Does the user have to answer?
        
        // Message codes other than 1, 2 and 4 pass to JOptionPane unchanged.
        int            messageType = com.getMessageType();        // The message type...
        int            userResponseOption = com.getUserResponseOption(); // The user response options.
        int                optType = userResponseOption;

        // These labels stay in use when the response option is 0 or any code not handled below.
        Object[]         option = new Object[] {"Yes", "No"};

        // Convert the BStandardOutCE message type to JOptionPane.*_MESSAGE
        if (messageType == BStandardOutCE.kError)
            messageType = JOptionPane.ERROR_MESSAGE;
        else if (messageType == BStandardOutCE.kInfo)
            messageType = JOptionPane.INFORMATION_MESSAGE;
        else if (messageType == BStandardOutCE.kWarning)
            messageType = JOptionPane.WARNING_MESSAGE;
        
        // Convert the BStandardOutCE response option to JOptionPane.*_OPTION
        if (userResponseOption == BStandardOutCE.kDefaultOption)
            optType = JOptionPane.DEFAULT_OPTION;    // -1
        else if (userResponseOption == BStandardOutCE.kOkCancelOption)
        {
            optType = JOptionPane.OK_CANCEL_OPTION;    // 2
            option = new Object[] {BDialect.getString("ok"), BDialect.getString("cancel")};
        }
        else if (userResponseOption == BStandardOutCE.kYesNoCancelOption)
        {
            optType = JOptionPane.YES_NO_CANCEL_OPTION;    // 1
            option = new Object[] {BDialect.getString("yes"), BDialect.getString("no"), BDialect.getString("cancel")};
        }
        else if (userResponseOption == BStandardOutCE.kYesNoOption)
        {
            optType = JOptionPane.YES_NO_OPTION; // 0
            option = new Object[] {BDialect.getString("yes"), BDialect.getString("no")};
        }
        
        if (responseRequired)
        {
            // Produce a dialog box and wait for the users response.
            int result = JOptionPane.showOptionDialog(
                mainFrame,            // The parent for the dialog.
                theMessage,                // The message to be presented to the user.
                BDialect.getString(this,"dialogtitle"),    // Dialog title.
                optType,            // Dialog option type as defined above.
                messageType,        // Dialog message type as defined above.
                null,                // The icon type.
                option,                // Button titles [yes,no..].
                option[0]);            // Initial value.
                
                // Because explicit options are passed, the result is the index of the pressed
                // button. The first button maps to response 0 and the second to 1, whatever their
                // labels, so OK/Cancel reports 0 and 1.
                switch(result)
                {
                    case JOptionPane.YES_OPTION:
                    com.setUserResponse(BStandardOutCE.kYes);
                    break;
                    
                    case JOptionPane.NO_OPTION:
                    com.setUserResponse(BStandardOutCE.kNo);
                    break;
                    
                    // Cancel option or close choice.
                    case JOptionPane.CANCEL_OPTION:
                    // -1 is JOptionPane.CLOSED_OPTION. Closing the dialog reports the same
                    // response as cancel.
                    case JOptionPane.CLOSED_OPTION:
                    com.setUserResponse(BStandardOutCE.kCancel);
                    break;
                    
                    default:
                    Debug.doPrintln("The JOption result is not a recognised response: " + result, Debug.kErrorLevel);
                    break;
                }
        }
        else
        {
            // The answer is ignored here. The buttons come from optType with the look-and-feel
            // labels, not from the option array.
            JOptionPane.showConfirmDialog(
                mainFrame,            // The parent for the dialog.
                theMessage,                // The message to be presented to the user.
                BDialect.getString(this,"dialogtitle"),    // Dialog title.
                optType,            // Dialog option type as defined above.
                messageType);        // Dialog message type as defined above.
        }
        
        // Completion is always signalled, and only after the dialog has returned.
        com.doComplete(1);
    }

    
    /**
    * Produces a FileChooser using the values passed in the 
    * BGetFilesCE. Simple isn't it ;-)
    */
    protected void doGetFile(BGetFilesCE controlEvent)
    {
        String startDir = controlEvent.getStartingDir();    // The starting directory.
        FileFilter filter =  controlEvent.getFileFilter();    // The directory to restrict our chooser to.
        String txtDialogTitle = controlEvent.getTitle();    // To set the dialog title.
        String txtApproveButton = "Save";                    // To set the text of the approve button "Open", "Save" or "New".
        boolean loading = controlEvent.isLoading();            // Are we saving or loading?
        boolean fileMustExist = controlEvent.getFileMustExist();
        
        // Get the Swing file chooser.
        JFileChooser chooser = new JFileChooser(startDir);
        
        // Set the dialogue title...
        chooser.setDialogTitle(txtDialogTitle);
        
        // Set the filter...
        chooser.setFileFilter(filter);
        
        chooser.setSelectedFile(controlEvent.getSelectedFile());
        
        // Saving keeps "Save". Loading an existing file shows "Open", and loading otherwise shows
        // "New".
        if (loading && fileMustExist)
            txtApproveButton = "Open";
        else if (loading && !fileMustExist)
            txtApproveButton = "New";
        
        Debug.doPrintln("Displaying browser...");
        
        // The chooser is reopened until the user accepts an acceptable file or backs out.
        while(true)
        {
            if (chooser.showDialog(mainFrame,txtApproveButton) == JFileChooser.APPROVE_OPTION)
            {
                File selectedFile = chooser.getSelectedFile();
                
                // Accept unless an existing file is required and the chosen one is missing.
                if (!loading || !fileMustExist || selectedFile.exists())
                {
                    controlEvent.setSelectedFile(chooser.getSelectedFile());
                    break;
                }

                // Don't let the user think that they can start up a new file on load.
                JOptionPane.showMessageDialog(mainFrame,BDialect.getString(this,"filemustexist"),BDialect.getString(
                    this,"dialogtitle"),JOptionPane.WARNING_MESSAGE);
                
            }
            else
            {
                // A null selected file tells the caller that nothing was chosen, whether by
                // cancel, close or error.
                controlEvent.setSelectedFile(null);
                break;
            }
        }

        // Signal to whoever was interested that the job was done.
        controlEvent.doComplete(1);
    }
    
    /**
    * Save the bounds of the named window to the user properties.
    */
    public void saveWindowBounds(String windowName,Rectangle rect)
    {
        UserProperties up = UserProperties.current();
        // Keys are the window name plus .x, .y, .w and .h. The properties are saved to storage on
        // every call, so saveAllWindows saves once per frame.
        up.setIntProperty(windowName + ".x",(int)rect.getX());
        up.setIntProperty(windowName + ".y",(int)rect.getY());
        up.setIntProperty(windowName + ".w",(int)rect.getWidth());
        up.setIntProperty(windowName + ".h",(int)rect.getHeight());
        up.save();
    }
    
    /**
    * Load a rectangle for a window of given name.
    * If the values are out of bounds then return defaults.
    */
    public Rectangle loadWindowBounds(String windowname,int aXdefault,
        int aYdefault,int aWidthdefault,int aHeightdefault)
    {
        UserProperties up = UserProperties.current();
        
        int nextX = up.getIntProperty(windowname + ".x",aXdefault);
        int nextY = up.getIntProperty(windowname + ".y",aYdefault);
        int nextW = up.getIntProperty(windowname + ".w",aWidthdefault);
        int nextH = up.getIntProperty(windowname + ".h",aHeightdefault);
        
        // Negative stored coordinates are pulled to 0. Only the lower edge is bounded here.
        if (nextX < 0) nextX = 0;
        if (nextY < 0) nextY = 0;
        // Sizes under 50 fall back to the class defaults of 400x300, not to the caller's defaults.
        // A stored width of 30 comes back as 400, and so does a caller default of 30.
        if (nextW < 50) nextW = kDefaultWindowWidth;
        if (nextH < 50) nextH = kDefaultWindowHeight;
        
        return new Rectangle(nextX,nextY,nextW,nextH);
    }
    
    /**
    * Save the windows position so that on subsequent invocations we remember
    * where the window was in its last state.
    */
    public void saveAllWindows()
    {
        JInternalFrame openWindows[] = desktop.getAllFrames();
        
        for (int i = 0; i < openWindows.length;i++)
        {
            // Bounds are keyed by the current title. Frames with the same title overwrite each
            // other, and the last one wins.
            saveWindowBounds(openWindows[i].getTitle(),openWindows[i].getBounds());
        }
    }
    
    /**
    * Creates a new window or dialog containing the content provided by the plug-in.
    */
    protected void addWindow(BAddWindowCE controlEvent)
    {
        JComponent theWindowContent = controlEvent.getWindowContent();        // The content of the window.

        final Object theEventSource = controlEvent.getSource(); // The object generating this event.

        JInternalFrame theWindow = null;                // The internal frame encapsulating this window.
        
        int theWindowWidth = 0;                        // The width and height of the window.
        int theWindowHeight = 0;                        // As per above.
        
        BCommandComplete        theComplete = null;    // The completion object to set to the window content.
        
        // A content size of zero on either axis means the default 400x300 is used for both.
        if (theWindowContent.getSize() == null)
        {
            theWindowWidth = kDefaultWindowWidth;
            theWindowHeight = kDefaultWindowHeight;
        }
        else if ( theWindowContent.getWidth()==0 || theWindowContent.getHeight()==0)
        {
            theWindowWidth = kDefaultWindowWidth;
            theWindowHeight = kDefaultWindowHeight;
        }
        else
        {
            // Set the width and height to some well known sizes.
            theWindowWidth = theWindowContent.getWidth();
            theWindowHeight = theWindowContent.getHeight();
        }
        
        if (theWindowWidth == 0) theWindowWidth = kDefaultWindowWidth;
        if (theWindowHeight == 0) theWindowHeight = kDefaultWindowHeight;
        
        // Get the name of the window.
        final Object theEventName = controlEvent.getName();
        Object theWindowName = theEventName;                    // The name of the window.
        
        if (theEventSource != null && (theEventSource instanceof BPlugin))
        {
            // The title reflects the plug-in's read-only state each time it is asked for.
            theWindowName = new Object(){
                // The title object recomputes its text on every toString call. It holds the
                // plug-in only weakly, so the title never keeps the plug-in alive. Once the
                // plug-in has been collected, the text falls back to the bare name. The builder is
                // cleared and reused on each call.
                private final StringBuilder toStringBuilder = new StringBuilder();
                private final Object eventWindowName = theEventName;
                private final WeakReference<BPlugin> pluginRef = new WeakReference<BPlugin>((BPlugin) theEventSource);
                
                public String toString() {
                    toStringBuilder.setLength(0);
                    toStringBuilder.append(eventWindowName==null?"untitled window":eventWindowName.toString());
                    BPlugin thePlugin = pluginRef.get();
                    if (thePlugin != null)
                    {
                        boolean readOnlyModeRecommended = thePlugin.isReadOnlyModeRecommended();
                        boolean readOnlyMode = thePlugin.isReadOnlyMode();
                        if (readOnlyMode || readOnlyModeRecommended)
                        {
                            toStringBuilder.append(" (").append(BDialect.getString(BWindowAgent.class,"readOnly"));
                            // A plug-in in read-only mode gets the readOnly label in brackets. One
                            // that is only recommended for read-only mode gets readOnly followed
                            // by recommended. With neither, there is no suffix.
                            if (!readOnlyMode) toStringBuilder.append(" ").append(BDialect.getString(BWindowAgent.class,"recommended"));
                            toStringBuilder.append(")");
                        }
                    }
                    return toStringBuilder.toString();
                }
            };
        }
        
        Container newWindow = null;
        
        // We want to produce a dialog box, not a window...
        if (controlEvent.isDialog())
        {
            // Get the size of the screen for this dialog
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            
            Container dialogContent = null;
            dialogContent = controlEvent.getParentDialog();
            
            if (dialogContent == null)
                dialogContent = mainFrame.getContentPane();
            
            // The content becomes the pane's message. The empty option array leaves the dialog
            // with no buttons. The title is fixed from the current toString until doDialect
            // refreshes it.
            JDialog frmDialog = new JOptionPane(
                theWindowContent,    // Add the window content to the pane...
                -1,                    //These are equivalent to JOptionPane.PLAIN_MESSAGE and 
                -1,                    // JOptionPane.DEFAULT_OPTION respectively.
                null,                // No icon.
                new Object[]{},        // Specify no buttons.
                null).createDialog(dialogContent,theWindowName.toString());
            
            // Modality must be set before setVisible below, which blocks for a modal dialog.
            frmDialog.setModal(controlEvent.isModal());
            
            newWindow = frmDialog;

            // Name the dialog after its title.
            frmDialog.setName(frmDialog.getTitle());
            // The dialog name equals its title at creation. closeWindow uses that name as the key
            // for saving bounds.
            frmDialog.setSize(theWindowWidth,theWindowHeight);
            
            // Center the dialog on the screen.
            frmDialog.setLocation(
                (screenSize.width - frmDialog.getSize().width) / 2,
                (screenSize.height - frmDialog.getSize().height) / 2);
            
            // Refresh our understanding of the size.
            frmDialog.pack();
            
            // Ensure the given size is respected by adding borders
            int insetsWidth = frmDialog.getInsets().left + frmDialog.getInsets().right;
            int insetsHeight = frmDialog.getInsets().top + frmDialog.getInsets().bottom;
            // Insets are added so the content keeps the requested size. For 400x300 with insets of
            // 8 per side and a 30-pixel top, the dialog becomes 416x338.
            frmDialog.setSize(theWindowWidth + insetsWidth,theWindowHeight + insetsHeight);
            
            frmDialog.addWindowListener(new BWindowBinder(frameListener,theWindowContent));
            
            // Dialogs are recorded for select, close and retitling but get no window menu item.
            synchronized(contentToWindows)
            {
                contentToWindows.put(theWindowContent,frmDialog);
                windowsToTitles.put(frmDialog,theWindowName);
            }
            
            controlEvent.addListenersToWindow(frmDialog);
            frmDialog.setDefaultCloseOperation(controlEvent.getCloseAction());
            frmDialog.setResizable(controlEvent.getResizable());
            
            // For a modal dialog, setVisible(true) blocks until the dialog closes. The completion
            // object and doComplete below are reached only after that.
            frmDialog.setVisible(true);
        }
        else
        {
            // The title is taken once from toString. doDialect later re-reads it from the same
            // object kept in windowsToTitles.
            theWindow = new JInternalFrame(theWindowName.toString());
            
            newWindow = theWindow;
            
            // The name matches the title at creation. closeWindow saves bounds under it, while
            // loadWindowBounds above reads them under the title.
            theWindow.setName(theWindow.getTitle());
            
            // Set some internal frame properties to what our user has asked for.
            theWindow.setResizable(controlEvent.getResizable());
            theWindow.setClosable(controlEvent.getClosable());
            theWindow.setMaximizable(controlEvent.getMaximizable());
            theWindow.setIconifiable(controlEvent.getIconifiable());
            
            // Add the content and show the window ;-)
            theWindow.getContentPane().add(theWindowContent);
            theWindow.setSize(theWindowWidth,theWindowHeight);
            
            // Refresh our understanding of the size...
            theWindow.pack();
            
            // Ensure the given size is respected by adding borders
            int insetsWidth = theWindow.getInsets().left + theWindow.getInsets().right;
            // The insets here only widen the default size handed to loadWindowBounds.
            int insetsHeight = theWindow.getInsets().top + theWindow.getInsets().bottom;
            
            // The closed event leads to InternalWindowListener, which removes this window from the
            // tables and the menu.
            theWindow.addInternalFrameListener(new BWindowBinder(frameListener,theWindowContent));
            theWindow.setDefaultCloseOperation(controlEvent.getCloseAction());

            // Stagger new windows across the desktop in steps of 50 pixels.
            Dimension deskSize = desktop.getSize();

            // The count goes up before it is used, so the first window lands one step in (50,50),
            // not at the corner.
            frameCount++;
            // The windows are staggered in 50-pixel steps, cycling by frameCount. For a 1000x700
            // desktop and a 400x300 window, columns = (1000-400)/50 = 12 and rows = (700-300)/50 =
            // 8. The third window goes to (150,150), and the twelfth wraps back to x = 0.
            int columns = ((int)deskSize.getWidth() - theWindowWidth)/50;
            int rows = ((int)deskSize.getHeight() - theWindowHeight)/50;
            int newX = 0;
            int newY = 0;

            // A zero count would make the modulo divide by zero, so that axis stays at 0. This
            // happens when the free space is under 50 pixels. A negative count, from a desktop
            // smaller than the window, still gives a non-negative offset because Java's remainder
            // takes the sign of frameCount.
            if (columns != 0)
                newX = 50 * (frameCount % columns);
            if (rows != 0)
                newY = 50 * (frameCount % rows);
            
            // Load up remembered values...
            Rectangle rememberedBounds = loadWindowBounds(theWindowName.toString(),newX,newY,theWindowWidth+insetsWidth,theWindowHeight+insetsHeight);

            // Any stored bounds override the staggered position. They are keyed by the title text
            // at this moment. For a plug-in window that text carries any read-only suffix, so the
            // same window keeps separate bounds in each mode.
            theWindow.setBounds(rememberedBounds);

            desktop.add(theWindow);
            
            windowsToTitles.put(theWindow,theWindowName);
            
            // Add the window to the window menu.
            addWindowToWindowList(theWindow,theWindowContent);
            
            controlEvent.addListenersToWindow(theWindow);
            
            theWindow.setFrameIcon(getSmallWindowIcon());
            
            // A window added before the desktop is showing stays hidden until showAllFrames is
            // called.
            if (desktop.isShowing())
            {
                theWindow.show();
                theWindow.requestFocus();
            }
        }
        
        // The completion object gets the frame or the dialog, whichever was created.
        theComplete = controlEvent.getCompletionObject();
        
        // Process the completion object if provided.
        if (theComplete != null)
        {
            if (theComplete instanceof BAddWindowComplete)
                ((BAddWindowComplete)theComplete).setWindowComponent(newWindow);
        }
        
        // Tell the event no worries.
        controlEvent.doComplete(1);

        if (enableSpecialKeyHandling)
            // This line MUST be last in order to ensure it
            // is acting on KeyActions from the above addition.
            desktop.resetKeyboardActions();
    }
    
    /**
    * Builds up a list of windows that are currently open and places a little menu
    * item next to the window so the user can manipulate the windows.
    */
    private void addWindowToWindowList(Container theWindow, JComponent theComponent)
    {
        
        if (theWindow instanceof JInternalFrame)
        {
            
            String theWindowTitle = ((JInternalFrame)theWindow).getTitle();
            
            synchronized(contentToWindows)
            {
                contentToWindows.put(theComponent,theWindow);
            }

            synchronized(windowMenu)
            {
                JMenuItem newWindowMenuItem = new JMenuItem(theWindowTitle);
                newWindowMenuItem.addActionListener(new windowMenuItem((JInternalFrame)theWindow));
                
                // Only the four tool items are present, so this is the first window.
                if (windowMenu.getItemCount() == 4)
                {
                    // The separator goes in only for the first window, at index 4. doWindowClose
                    // removes it from that same index once the last window item is gone.
                    windowMenu.add(new JSeparator());
                    enableWindowTools(true);
                }
                
                windowMenu.add(newWindowMenuItem);
                
                // Register the newWindowMenuItem item & update the fonts.
                fcl.addComponent(newWindowMenuItem,new FontCategory(0));
                updateFonts();
                
                synchronized(windowsToMenuItems)
                {
                    windowsToMenuItems.put(theWindow,newWindowMenuItem);
                    menuItemsToWindows.put(newWindowMenuItem,theWindow);
                }
                
                // This must run after menuItemsToWindows has the new item, because updateNames
                // finds the window to retitle through that table.
                updateNames(newWindowMenuItem);
            }
        }
    }
    
    /**
    * Update the menu item and window name with an update number if it is a copy.
    */
    private void updateNames(JMenuItem theMenuItem)
    {
        Object[] theArguments = new Object[2];
        Character theSeparator = null;                            // The number separator.
        String theNextMenuItemString = null;                    // The string of the next menu item.
        JInternalFrame theNextWindow = null;                    // The next window to be updated (if already available).
        JMenuItem theNextMenuItem = null;                        // The next menu item.
        boolean matchedPreviousItem = false;
        int theFinalNumber = 0;
        
        Component[] menuItemArray = windowMenu.getMenuComponents();
        
        // Lets get the number separator once only.
        theSeparator = new Character(
            BDialect.getString(this,"numseparator").toString().charAt(0));
        
        String theName = theMenuItem.getText();
        theArguments[0] = theName;
        
        // Go through the menu options and see if we find this item.
        for (int a=menuItemArray.length-1;a>=0;a--)
        {
            if (menuItemArray[a] instanceof JMenuItem)
            {
                theNextMenuItem = (JMenuItem)menuItemArray[a];
                
                theNextMenuItemString = theNextMenuItem.getText();
                // The scan runs from the last menu item back, so the most recently added match
                // decides the number. Matching is by prefix, so an existing item whose text only
                // starts with the new name also counts.
                if ((theMenuItem != theNextMenuItem) && (theNextMenuItemString.startsWith(theName)))
                {
                    // Same prefix and same length means identical text. The new window is a plain
                    // duplicate, and both windows are renumbered below.
                    if (theName.length() == theNextMenuItemString.length())
                        matchedPreviousItem = true;
                    else
                    {
                        // Take the last number of the window and make it bigger.
                        // The number should come immediately after the last separator.
                        int lastSepOccurrence = theNextMenuItemString.lastIndexOf(theSeparator.charValue());
                        // The number is read back from the text after the last separator
                        // character. The windowname format and numseparator must therefore agree,
                        // or later copies fall back to the 2-and-1 numbering.
                        if (lastSepOccurrence >= 0)
                        {
                            try
                            {
                                // Text after the separator is trimmed first. If it is not an
                                // integer, the match is treated like a plain duplicate.
                                theFinalNumber = new Integer(theNextMenuItemString.substring(lastSepOccurrence + 1).trim()).intValue();
                                // And now we have to update the window title also.
                                theNextWindow = (JInternalFrame)menuItemsToWindows.get(theMenuItem);
                                
                                // If the last match reads as number 3 after the separator, the new
                                // window is titled with 4. Only the new item changes, and the
                                // older ones keep their numbers.
                                theArguments[1] = (theFinalNumber + 1);
                                theMenuItem.setText(BDialect.formatText(BDialect.getString(this,"windowname"),theArguments));
                                theNextWindow.setTitle(theMenuItem.getText());
                                
                                // Successful.
                                return;
                            }
                            catch(NumberFormatException nfe)
                            {
                                // The number in the string is not a number
                                matchedPreviousItem = true;
                            }
                        }
                    }
                    
                    // Number the new item 2 and the old item 1.
                    if (matchedPreviousItem)
                    {
                        // We matched the previous item but couldn't find a number at the end of it.
                        // Therefore, treat this as a new window and relabel it.
                        theNextWindow = (JInternalFrame)menuItemsToWindows.get(theMenuItem);
                        
                        // For a plain duplicate, the new window becomes number 2 and the matched
                        // one becomes number 1. Both are formatted through windowname from the
                        // bare name.
                        theArguments[1] = 2;
                        theMenuItem.setText(BDialect.formatText(BDialect.getString(this,"windowname"),theArguments));
                        theNextWindow.setTitle(theMenuItem.getText());
                        
                        // Update the old item.
                        theNextWindow = (JInternalFrame)menuItemsToWindows.get(theNextMenuItem);
                        
                        theArguments[1] = 1;
                        theNextMenuItem.setText(BDialect.formatText(BDialect.getString(this,"windowname"),theArguments));
                        theNextWindow.setTitle(theNextMenuItem.getText());
                        
                        // So that we don't iterate through the list again.
                        return;
                    }
                }
            }
        }
    }
    
    
    /**
    * Show all windows.
    */
    public void showAllFrames()
    {
        JInternalFrame[] frames = desktop.getAllFrames();
        
        for (int i = 0; i < frames.length; i++)
        {
            frames[i].show();
        }
        
    }
    
    /**
    * Bring the window holding the event's content to the front.
    */
    protected void selectWindow(BSelectWindowCE controlEvent)
    {
        JComponent theComponent = controlEvent.getWindowContent();
        Container theWindow = (Container)contentToWindows.get(theComponent);
        
        // Dialogs are Windows, while internal frames are not. Content that was never added gives
        // null and falls to the last branch.
        if (theWindow instanceof Window)
        {
            ((Window)theWindow).setVisible(true);
        }
        else if (theWindow instanceof JInternalFrame)
        {
            JInternalFrame theIFrame = (JInternalFrame)theWindow;
            
            // First make the window visible (just in case)
            theIFrame.show();
            
            // Now make sure it is deiconified
            desktopManager.deiconifyFrame(theIFrame);
            
            // Now make it the focus.
            try
            {
                // Deiconifying through the desktop manager alone does not clear the frame's icon
                // state, so it is cleared here too. A veto leaves the frame as it is.
                theIFrame.setIcon(false);
                theIFrame.setSelected(true);
            }
            catch(java.beans.PropertyVetoException pve)
            {
                // Ah, well...
            }
            
        }
        else
        {
            Debug.doPrintln("BWindow Agent got a non-window per BSelectWindowCE",Debug.kErrorLevel);
            Debug.doPrintln("  non-window : " + theWindow,Debug.kErrorLevel);
            Debug.doPrintln("  EventSource: " + controlEvent.getSource(),Debug.kErrorLevel);
        }
        
        // Signal to whoever was interested that the window was selected.
        controlEvent.doComplete(1);
    }
    
    /**
    * Select a user window for close down.
    */
    protected void closeWindow(BCloseWindowCE controlEvent)
    {
        JComponent theComponent = controlEvent.getWindowContent();
        // The window is looked up by the content that was passed to addWindow.
        Container theWindow = (Container)contentToWindows.get(theComponent);
        
        // Get the rectangle, xy,width,height (remember).
        if (theWindow != null)
            saveWindowBounds(theWindow.getName(),theWindow.getBounds());
        
        if (theWindow instanceof Window)
        {
            ((Window)theWindow).dispose();
        }
        else if (theWindow instanceof JInternalFrame)
        {
            // Closing fires the closed event that removes the frame from the tables and the menu.
            try
            {
                ((JInternalFrame)theWindow).setClosed(true);
            }
            catch(java.beans.PropertyVetoException pve)
            {
                Debug.doPrintln("Internal Frame Close Exception: " + pve);
                pve.printStackTrace();
            }
        }
        else
        {
            Debug.doPrintln("BWindow Agent got a non-window per BCloseWindowCE",Debug.kErrorLevel);
            Debug.doPrintln("  non-window : " + theWindow,Debug.kErrorLevel);
            Debug.doPrintln("  EventSource: " + controlEvent.getSource(),Debug.kErrorLevel);
        }
        
        // Signal to whoever was interested that the window was closed.
        controlEvent.doComplete(1);
    }
    
    /**
    * A convenience method to get a custom icon for user windows.
    */
    public ImageIcon getSmallWindowIcon()
    {
        return BSwingUtilities.getImage(this,BDialect.getString(this,"smallwindowicon"));
    }
    
    /**
    * A convenience method to get a custom icon for user windows.
    */
    public ImageIcon getLargeWindowIcon()
    {
        return BSwingUtilities.getImage(this,BDialect.getString(this,"largewindowicon"));
    }
    
    /**
    * Removes a closed window from the window menu.
    */
    private void doWindowClose(JInternalFrame theFrame)
    {
        JMenuItem theMenuItem = (JMenuItem) windowsToMenuItems.get(theFrame);
        // Removing the item leaves the menu count at 5 when this was the last window.
        windowMenu.remove(theMenuItem);
        
        // Only the tool items and the separator are left, so drop the separator.
        if (windowMenu.getItemCount() == 5)
        {
            // Index 4 is the separator, because the tool items hold indexes 0 to 3.
            windowMenu.remove(4);
            enableWindowTools(false);
        }
        
        windowsToMenuItems.remove(theFrame);
        menuItemsToWindows.remove(theMenuItem);
    }
    
    /**
    * Set an image as a background for the desktop.
    */
    public void setImageName(String aName)
    {
        // Only names ending in the dialect's jpeg or gif extension are taken, case-sensitively.
        // Any other name is ignored without notice.
        if (aName.endsWith(BDialect.getString(this,"jpegextension")) || aName.endsWith(BDialect.getString(this,"gifextension")))
        {
            imageName = aName;
            desktopUI.setImage(imageName);
        }
    }
    
    
    /**
    * All window windowToolListeners place in the same object.
    * This listener is responsible for the actual processing of the menu items
    * that change the arrangement of the windows.
    */
    class BWindowToolListener implements ActionListener
    {
        // Tile arrangements.
        private final static int kVertical = 0;
        private final static int kHorizontal = 1;
        private final static int kGrid = 2;
        
        public void actionPerformed(ActionEvent evt)
        {
            Object theSource = evt.getSource();
            
            // Get all the windows.
            JInternalFrame[] frames = desktop.getAllFrames();
            
            // Restore every window from the maximised or iconified state first.
            try
            {
                // Every frame is restored from maximised or iconified first, so that tiling and
                // cascading move the real frame bounds. The try covers the whole loop, so a veto
                // from one frame leaves the later frames unrestored.
                for (int i=0;i<frames.length;i++)
                {
                    frames[i].setMaximum(false);
                    frames[i].setIcon(false);
                }
            }
            catch(java.beans.PropertyVetoException pve)
            {
                pve.printStackTrace();
            }
            
            if (theSource == tileHMenuItem)
            {
                // Horizontal.
                tileInline(BWindowToolListener.kHorizontal);
            }
            else if (theSource == tileVMenuItem)
            {
                // Vertical.
                tileInline(BWindowToolListener.kVertical);
            }
            else if (theSource == tileMenuItem)
            {
                // Tile menu.
                tileInline(BWindowToolListener.kGrid);
            }
            else if (theSource == cascadeMenuItem)
            {
                // Cascade menu item.
                cascade();
            }
        }
        
        /**
        * Position all the windows in a horizontal or vertical line, or in a grid.
        */
        protected void tileInline(int tileType)
        {
            // Get all the windows.
            JInternalFrame[] frames = desktop.getAllFrames();
            
            int theNumberOfFrames = frames.length;
            
            
            // GridLayout rejects zero rows together with zero columns, so nothing is tiled when
            // there are no frames.
            if (theNumberOfFrames > 0)
            {
                // The current manager is kept so it can be put back. The grid then sets the bounds
                // only during this one doLayout, and later layouts of the desktop do not re-tile.
                LayoutManager theCurrentLM = desktop.getLayout();
                
                // (0,n) is a single row with the frames side by side. (n,0) is a single column
                // with the frames stacked.
                if (tileType == BWindowToolListener.kHorizontal)
                    desktop.setLayout(new GridLayout(0,theNumberOfFrames));
                else if (tileType == BWindowToolListener.kVertical)
                    desktop.setLayout(new GridLayout(theNumberOfFrames,0));
                else if (tileType == BWindowToolListener.kGrid)
                {
                    // Grid tiling uses the whole square root as both row and column counts.
                    // GridLayout recomputes the columns from the component count when rows are
                    // non-zero. So 5 frames give 2 rows of 3, and 3 frames give 1 row of 3.
                    int rowCols = (int)Math.sqrt(theNumberOfFrames);
                    desktop.setLayout(new GridLayout(rowCols,rowCols));
                }
                
                // Lay the windows out once with the temporary layout.
                desktop.doLayout();
                desktop.repaint();
                
                // Restore the previous layout manager.
                desktop.setLayout(theCurrentLM);
            }
        }
        
        /**
        * Position all the windows in a cascaded format.
        */
        protected void cascade()
        {
            int currentPosX = 0,currentPosY = 0;            // The current x,y position for the
            // current window at 0,0.
            int storeRow = 10;                                // Increment for the numbers.
            // Once a frame's x passes width - 500, the next frame starts a new row. With a width
            // of 1200 and a header step of 25, 30 frames run diagonally (x 0 to 725) before the
            // next one goes to (0,10). On a desktop narrower than 500, every frame after the first
            // starts its own row.
            int maxX = desktop.getWidth() - 500; // Arbitrary.
            
            // Get all the windows.
            JInternalFrame[] frames = desktop.getAllFrames();
            
            int theNumberOfFrames = frames.length;
            
            // The step is worked out from the first frame only, so all frames are assumed to share
            // its decoration.
            if (theNumberOfFrames > 0)
            {
                
                // Calculate how high the header is so we can produce windows that have
                // their corners nicely in line.
                int headerHeight = frames[0].getHeight() - frames[0].getContentPane().getHeight() - (frames[0].getInsets().top * 2);
                
                try
                {
                    for (int i=0;i<theNumberOfFrames;i++)
                    {
                        frames[i].setMaximum(false);
                        frames[i].setLocation(currentPosX,currentPosY);
                        frames[i].show();
                        
                        // Update our locations.
                        if (currentPosX <= maxX)
                        {
                            currentPosX += headerHeight;
                            currentPosY += headerHeight;
                        }
                        else
                        {
                            // New row, but no layout per se.
                            currentPosX = 0;
                            // Each new row starts lower than the last: at 10 first, then one
                            // header step further down for each later row.
                            currentPosY = storeRow;
                            storeRow += headerHeight;
                        }
                    }
                }
                catch(java.beans.PropertyVetoException pve)
                {
                    // Fall through!
                    pve.printStackTrace();
                }
            }
        }
    }
    
    /**
    * When the user chooses a window from the windows menu this is what we do.
    */
    class windowMenuItem implements ActionListener
    {
        JInternalFrame frame;
        
        /**
         * The item keeps the frame reachable until doWindowClose drops the menu item.
         */
        public windowMenuItem(JInternalFrame f)
        {
            frame = f;
        }
        
        public void actionPerformed(ActionEvent evt)
        {
            //Show it.
            desktopManager.deiconifyFrame(frame);
            // The frame is deiconified and shown before selection, because setSelected may be
            // refused for an iconified frame. A veto leaves it unselected.
            frame.show();
            frame.requestFocus();
            try
            {
                frame.setIcon(false);
                frame.setSelected(true);
            }
            catch(java.beans.PropertyVetoException pve)
            {
                // Ah, well...
            }
        }
    }
    
    /**
    * Loosely coupled window listener, listens for closes and tidies up
    * the contentToWindows hashtable.
    */
    class InternalWindowListener extends BWindowAdapter{
        
        public void windowClosed(BWindowEvent windowEvent)
        {
            Object theSource = windowEvent.getSource();
            JComponent theWindowContent = windowEvent.getWindowContent();
            
            // The window must be looked up before the content entry is removed, because
            // windowsToTitles is keyed by the window.
            Object theComponent = contentToWindows.get(theWindowContent);
            
            windowsToTitles.remove(theComponent);
            windowsToTitles.remove(theComponent);
            contentToWindows.remove(theWindowContent);
            
            // Only internal frames have window menu items to remove.
            if (theSource instanceof JInternalFrame)
            {
                doWindowClose((JInternalFrame)theSource);
            }
        }
    }
    
    /**
    * This class is the command line for probing user windows.
    * It is concerned with maximising, closing and minimising windows.
    */
    public class BWindowCL implements BOnCommand
    {
        /**
        * The onCommand method allows command line access to this class.
        * The BWindowCL applies a window command to the named internal window.
        */
        public int onCommand(BStringList argV,InputStream is,PrintStream os)
        {
            JInternalFrame theFrame = null;
            // Exactly three arguments are expected: the command word, the action and the window
            // name. Anything else does nothing and still returns 0.
            if (argV.getCount() == 3)
            {
                // Actions match by prefix in the order tested. "c" means close, and "to" means
                // tofront. An empty action matches close.
                String command = argV.get(1).toLowerCase();
                String windowName = argV.get(2);
                theFrame = getInternalFrame(windowName);
                
                try
                {
                    if (theFrame != null)
                    {
                        if ("close".startsWith(command))
                        {
                            if (theFrame.isClosable())
                                theFrame.setClosed(true);
                            else
                                os.println("The window \"" + windowName + "\" is not closeable");
                        }
                        else if (BDialect.getString(this,"minimise").startsWith(command))
                            theFrame.setIcon(true);
                        else if (BDialect.getString(this,"maximise").startsWith(command))
                            theFrame.setMaximum(true);
                        else if ("restore".startsWith(command))
                        {
                            theFrame.setMaximum(false);
                            // Need this to force a redraw.
                            desktop.repaint();
                        }
                        else if ("tofront".startsWith(command))
                            theFrame.toFront();
                        else if ("toback".startsWith(command))
                            theFrame.toBack();
                        else if ("hide".startsWith(command))
                            theFrame.setVisible(false);
                        
                        // Help is printed whenever the window was found, after any action or none.
                        os.println(getHelp(argV));
                    }
                    else
                        os.println("The window \"" + windowName + "\" wasn't found");
                }
                catch(java.beans.PropertyVetoException pve)
                {
                    Debug.doPrintln("Property veto exception",pve);
                }
            }
            
            // The return value is 0 on every path.
            return 0;
        }
        
        /**
        * An internal window finder.
        */
        private JInternalFrame getInternalFrame(String aName)
        {
            Enumeration frames = contentToWindows.elements();
            Object nextFrame = null;
            
            // The first frame whose title starts with the name, ignoring case, is used. Hashtable
            // order decides which one that is when several match.
            while (frames.hasMoreElements())
            {
                nextFrame = frames.nextElement();
                
                // Dialogs share the table, so only internal frames are considered.
                if (nextFrame instanceof JInternalFrame
                    && ((JInternalFrame)nextFrame).getTitle().toLowerCase().startsWith(aName.toLowerCase()))
                    return (JInternalFrame)nextFrame;
            }
            return null;
        }
        
        /**
        * Returns the help information for this class.
        */
        public String getHelp(BStringList argV)
        {
            // The command as written to the command line.
            String command = argV.get(0);
            
            // Our magical string.
            StringBuilder helpString = new StringBuilder(744);
            
            helpString.append(command).append(" usage:\n");
            helpString.append(command).append(" <windowname> ").append("close          Closes the window called <windowname>\n");
            helpString.append(command).append(" <windowname> hide           Hides the window called <windowname>\n");
            helpString.append(command).append(" <windowname> minimise       Minimises the window called <windowname>\n");
            helpString.append(command).append(" <windowname> maximise       Maximises the window called <windowname>\n");
            helpString.append(command).append(" <windowname> ").append("restore        Restores the window called <windowname> to its original size\n");
            helpString.append(command).append(" <windowname> tofront        Moves the window called <windowname> to the front\n");
            helpString.append(command).append(" <windowname> toback         Moves the window called <windowname> to the back\n");
            
            // Reclaim our string.
            return helpString.toString();
        }
    }
    
    /**
    * Update the font list.
    */
    private void updateFonts()
    {
        if (fcl != null) fcl.updateFonts();
    }

    
} // End of class BWindowAgent
