package com.id.shared.gui.editmanager;

import com.id.shared.BStringList;
import com.id.shared.DuplicateStringException;
import com.id.shared.debug.Debug;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.dialect.event.BDialectChangeCE;
import com.id.shared.gui.editmanager.event.BRegisterUndoCE;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.gui.windowmanager.event.BAddMenuItemCE;
import com.id.shared.gui.windowmanager.event.BAddToolBarCE;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoableEditSupport;

/**
 * Plugin that owns the shared Edit menu and toolbar. Each command is forwarded to the focused
 * component as a synthetic key stroke, and one BUndoManager is kept for each registered source.
 */
public class BEditManager extends BPlugin
{
    JMenuItem cutMenuItem                = new JMenuItem();
    JMenuItem copyMenuItem               = new JMenuItem();
    JMenuItem pasteMenuItem              = new JMenuItem();
    JMenuItem undoMenuItem               = new JMenuItem();
    JMenuItem redoMenuItem               = new JMenuItem();
    JMenuItem deleteMenuItem             = new JMenuItem();
    JMenuItem selectAllMenuItem          = new JMenuItem();

    /**
     * Indices 0 to 6 are set in setup() as cut, copy, paste, undo, redo, delete, selectAll.
     */
    BString[] localEvents = new BString[7];

    BActionListener actionListener = new BActionListener();

    //our edit managers
    Hashtable undoManagers = new Hashtable();
    /**
     * The manager whose state drives the undo and redo items. Null disables both.
     */
    BUndoManager currentUndoManager;

    //buttons
    JButton cutButton;
    JButton copyButton;
    JButton pasteButton;
    JButton undoButton;
    JButton redoButton;


    public BEditManager() {
    }

    public void onBCommandEvent( Object source, BCommandEvent srcEvent )
    {
        if( srcEvent instanceof BDialectChangeCE )
            doDialect();
        else if( srcEvent instanceof BRegisterUndoCE )
            doUndoRegistration( (BRegisterUndoCE)srcEvent );
    }
    /////////// Handle the registration of JTextComponents for undo support ////////////

    //register a JTextComponent for undo support
    protected synchronized void doUndoRegistration(BRegisterUndoCE cmd) {

        // Registering the same source again replaces its earlier manager in the table. The new
        // manager becomes current at once.
        Object invoker = cmd.getSource();

        Debug.doPrintln("Received undo registration");

        //I am assuming we just dispatch on object identity here
        UndoableEditSupport undoSupport = new UndoableEditSupport(invoker);
        currentUndoManager = new BUndoManager(this);
        undoSupport.addUndoableEditListener(currentUndoManager);
        undoManagers.put(invoker, currentUndoManager);
        setUndoItems();

        //respond to the request by putting undo support objects in the cmd
        cmd.setUndoSupport(undoSupport);
        cmd.setUndoListener(currentUndoManager);

        //send this cmd back to the requestor
        cmd.doComplete(1);
    }

    protected void unregisterUndoManager(Object obj) {
        // Clears the current manager only when the removed one was current. If obj was never
        // registered and no manager is current, remove returns null, which matches, and the undo
        // and redo items are disabled.
        if(currentUndoManager == undoManagers.remove(obj)) {
            currentUndoManager = null;
            setUndoItems();
        }
    }

    //this is called by the UndoManager to indicate that something has happened
    public void editOccured(BUndoManager u) {

        //just in case the focus is not set properly
        if(currentUndoManager != u)
            currentUndoManager = u;

        // Any edit makes its manager current, so the items follow the most recently edited
        // component.
        setUndoItems();
    }

    //note, implementation of locking is LAZY!!
    //this method is synchronized so that it doesn't step on other synchronized methods (only works if they are locking on
    //the this object) so make sure you lock on the this object in the other methods like doUndoRegistration, etc!!
    //should probably use a synchronization list to cover all bases
    protected synchronized void setUndoManager(BUndoManager undo) {
        currentUndoManager = undo;
        setUndoItems();
    }

    //relinquish the current undo manager ONLY IF the caller is the undo manager
    public void relinquishUndoManager(BUndoManager undo) {
        // Compared by identity, so a manager that is not current cannot clear another one.
        if(currentUndoManager == undo) {
            currentUndoManager = null;
            setUndoItems();
        }
    }

    /**
     * Needs setup() to have run, since undoButton and redoButton are created there. With no
     * manager, the menu texts keep their last values and only the enabled states change.
     */
    protected void setUndoItems() {

        boolean undoEnabled = false;
        boolean redoEnabled = false;

        if(currentUndoManager != null) {
            undoMenuItem.setText(currentUndoManager.getUndoPresentationName());
            redoMenuItem.setText(currentUndoManager.getRedoPresentationName());
            undoEnabled = currentUndoManager.canUndo();
            redoEnabled = currentUndoManager.canRedo();
        }

        undoMenuItem.setEnabled(undoEnabled);
        undoButton.setEnabled(undoEnabled);
        redoMenuItem.setEnabled(redoEnabled);
        redoButton.setEnabled(redoEnabled);
    }


    /**
     * Only the menu item changes. pasteButton keeps its state.
     */
    protected void setPasteEnabled(boolean newEnabled) {

        //set the new value of the menu item
        pasteMenuItem.setEnabled(newEnabled);
    }

    protected void setCutCopyEnabled(boolean newEnabled) {
        cutMenuItem.setEnabled(newEnabled);
        copyMenuItem.setEnabled(newEnabled);
    }


    /**
     * Order matters here. The buttons must exist before doDialect() sets their tooltips, and the
     * toolbar is dispatched after doDialect(), so it arrives with tooltips already set.
     */
    public void setup( BStringList flags )
    {
        BAddMenuItemCE toFill = new BAddMenuItemCE( this, new BString("edit") );

        localEvents[0] = new BString( this, "cut" );
        localEvents[1] = new BString( this, "copy" );
        localEvents[2] = new BString( this, "paste" );
        localEvents[3] = new BString( this, "undo" );
        localEvents[4] = new BString( this, "redo" );
        localEvents[5] = new BString( this, "delete" );
        localEvents[6] = new BString( this, "selectAll" );

        //start building the menu
        toFill.addMenuItem( undoMenuItem, localEvents[3] );
        toFill.addMenuItem( redoMenuItem, localEvents[4] );
        toFill.addSeparator();
        toFill.addMenuItem( cutMenuItem, localEvents[0] );
        toFill.addMenuItem( copyMenuItem, localEvents[1] );
        toFill.addMenuItem( pasteMenuItem, localEvents[2] );
        toFill.addSeparator();
        toFill.addMenuItem( deleteMenuItem, localEvents[5] );
        toFill.addMenuItem( selectAllMenuItem, localEvents[6] );

        //add the action listeners
        cutMenuItem.addActionListener( actionListener );
        copyMenuItem.addActionListener( actionListener );
        pasteMenuItem.addActionListener( actionListener );

        undoMenuItem.addActionListener( actionListener );
        redoMenuItem.addActionListener( actionListener );

        deleteMenuItem.addActionListener( actionListener );
        selectAllMenuItem.addActionListener( actionListener );

        // Undo and redo stay disabled until a manager reports an edit.
        undoMenuItem.setEnabled( false );
        redoMenuItem.setEnabled( false );

        dispatchEvent( toFill );

        //build the toolbar
        cutButton = new JButton( BSwingUtilities.getImage( this, "/com/id/shared/images/cut.gif" ) );
        cutButton.addActionListener( actionListener );
        // Toolbar buttons do not take focus, so a click leaves focus on the component being
        // edited, which is where the key stroke is sent.
        cutButton.setRequestFocusEnabled( false );
        copyButton = new JButton( BSwingUtilities.getImage( this, "/com/id/shared/images/copy.gif" ) );
        copyButton.addActionListener( actionListener );
        copyButton.setRequestFocusEnabled( false );
        pasteButton = new JButton( BSwingUtilities.getImage( this, "/com/id/shared/images/paste.gif" ) );
        pasteButton.addActionListener( actionListener );
        pasteButton.setRequestFocusEnabled( false );

        undoButton = new JButton( BSwingUtilities.getImage( this, "/com/id/shared/images/undo.gif" ) );
        undoButton.addActionListener( actionListener );
        undoButton.setRequestFocusEnabled( false );
        redoButton = new JButton( BSwingUtilities.getImage( this, "/com/id/shared/images/redo.gif" ) );
        redoButton.addActionListener( actionListener );
        redoButton.setRequestFocusEnabled( false );

        //construct the tool bar command
        BAddToolBarCE barBuilder = new BAddToolBarCE( this, 100 );
        barBuilder.addButton( cutButton );
        barBuilder.addButton( copyButton );
        barBuilder.addButton( pasteButton );
        barBuilder.addSeparator();
        barBuilder.addButton( undoButton );
        barBuilder.addButton( redoButton );

        undoButton.setEnabled( false );
        redoButton.setEnabled( false );

        //call dialect update
        doDialect();

        //dispatch the command with the registered handler
        dispatchEvent( barBuilder );

    }

    public BStringList getDependancies()
    {
        BStringList dependancies = new BStringList();
        // A new list holds no duplicates, so the catch is not reached.
        try
        {
            dependancies.add( "com.id.shared.gui.windowmanager.BWindowManager" );
        }
        catch( DuplicateStringException dse )
        { /* do nothing */ }

        return dependancies;
    }

    protected void doDialect()
    {
        // Each mnemonic is the first character of its dialect string. An empty string throws
        // StringIndexOutOfBoundsException.
        char cutMn = BDialect.getString( this, "cutmn" ).charAt( 0 );
        char copyMn = BDialect.getString( this, "copymn" ).charAt( 0 );
        char pasteMn = BDialect.getString( this, "pastemn" ).charAt( 0 );
        char undoMn = BDialect.getString( this, "undomn" ).charAt( 0 );
        char redoMn = BDialect.getString( this, "redomn" ).charAt( 0 );
        char deleteMn = BDialect.getString( this, "deletemn" ).charAt( 0 );
        char selectAllMn = BDialect.getString( this, "selectallmn" ).charAt( 0 );
        // These accelerators match the key strokes BActionListener sends. Redo is Ctrl+Shift+Z.
        KeyStroke cutAccel = KeyStroke.getKeyStroke( KeyEvent.VK_X, KeyEvent.CTRL_MASK );
        KeyStroke copyAccel = KeyStroke.getKeyStroke( KeyEvent.VK_C, KeyEvent.CTRL_MASK );
        KeyStroke pasteAccel = KeyStroke.getKeyStroke( KeyEvent.VK_V, KeyEvent.CTRL_MASK );
        KeyStroke undoAccel = KeyStroke.getKeyStroke( KeyEvent.VK_Z, KeyEvent.CTRL_MASK );
        KeyStroke redoAccel = KeyStroke.getKeyStroke( KeyEvent.VK_Z, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK );
        KeyStroke deleteAccel = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 );
        KeyStroke selectAccel = KeyStroke.getKeyStroke( KeyEvent.VK_A, KeyEvent.CTRL_MASK );

        BSwingUtilities.setMnemonic( cutMenuItem, cutMn );
        BSwingUtilities.setMnemonic( copyMenuItem, copyMn );
        BSwingUtilities.setMnemonic( pasteMenuItem, pasteMn );
        BSwingUtilities.setMnemonic( undoMenuItem, undoMn );
        BSwingUtilities.setMnemonic( redoMenuItem, redoMn );
        BSwingUtilities.setMnemonic( deleteMenuItem, deleteMn );
        BSwingUtilities.setMnemonic( selectAllMenuItem, selectAllMn );

        BSwingUtilities.setToolTip( cutButton, BDialect.getString( this, "cuttooltip" ) );
        BSwingUtilities.setToolTip( copyButton, BDialect.getString( this, "copytooltip" ) );
        BSwingUtilities.setToolTip( pasteButton, BDialect.getString( this, "pastetooltip" ) );
        BSwingUtilities.setToolTip( undoButton, BDialect.getString( this, "undotooltip" ) );
        BSwingUtilities.setToolTip( redoButton, BDialect.getString( this, "redotooltip" ) );

        BSwingUtilities.setMenuAccererator( cutMenuItem, cutAccel );
        BSwingUtilities.setMenuAccererator( copyMenuItem, copyAccel );
        BSwingUtilities.setMenuAccererator( pasteMenuItem, pasteAccel );
        BSwingUtilities.setMenuAccererator( undoMenuItem, undoAccel );
        BSwingUtilities.setMenuAccererator( redoMenuItem, redoAccel );
        BSwingUtilities.setMenuAccererator( deleteMenuItem, deleteAccel );
        BSwingUtilities.setMenuAccererator( selectAllMenuItem, selectAccel );
    }

    /**
     * Sends a KEY_PRESSED event to the component, but only for text components or components with
     * a binding for that stroke. A null source is ignored.
     */
    protected void dispatchEvent( JComponent source, int keyCode, int modifiers ) {
        if( source == null ) return;

        //which delegate we are talking about
        KeyStroke controlStroke = KeyStroke.getKeyStroke( keyCode, modifiers );
        ActionListener delegateListener = source.getActionForKeyStroke( controlStroke );

        //handle JTextComponents specially here (I would like to have a mechanism of sending the redirected key
        //event to a particular listener, but Component & JComponent don't allow this (although I could probably
        //build my own interaction dialog), so duplicate key listeners were not registered for JTextComponents
        if( (source instanceof JTextComponent) || (delegateListener != null) ) {
            KeyEvent userEvent =
                    new KeyEvent( source, KeyEvent.KEY_PRESSED, (new Date()).getTime(), modifiers, keyCode );
            //only dispatch if this matches an accelerator.
            source.dispatchEvent( userEvent );
        }
    }

    /**
     * Items are refreshed afterwards, so the labels and enabled states follow the undo stack. With
     * no manager this only prints a line.
     */
    protected void doUndoRedo(boolean isUndo) {
        if(currentUndoManager != null) {
            if(isUndo)
                currentUndoManager.undo();
            else
                currentUndoManager.redo();
            setUndoItems();
        } else {
            System.out.println("Undo manager is null");
        }
    }

    /**
     * Maps a menu item or toolbar button to its key stroke and sends it to the component that has
     * the permanent focus when the action fires: an open menu holds the focus only for a while.
     */
    public class BActionListener implements ActionListener {
        public void actionPerformed( ActionEvent evt ) {

            Component currentComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            String  cmd = evt.getActionCommand();

            //get the source of the action
            Object src = evt.getSource();

            int keyCode = 0;
            int keyMods = 0;

            //only JComponents can receive the redirected key stroke
            if( !(currentComp instanceof JComponent) )
                return;

            //this is to ensure we are dealing with the right undo manager
            if( undoManagers.containsKey( currentComp) ) {
                // The focused component's manager is selected before undo or redo, so those act on
                // the focused editor.
                setUndoManager( (BUndoManager)undoManagers.get( currentComp ) );
            }

            if( src == copyMenuItem || src == copyButton ) {
                keyCode = KeyEvent.VK_C;
                keyMods = KeyEvent.CTRL_MASK;
            } else if( src == cutMenuItem || src == cutButton ) {
                keyCode = KeyEvent.VK_X;
                keyMods = KeyEvent.CTRL_MASK;
            } else if( src == pasteMenuItem || src == pasteButton ) {
                keyCode = KeyEvent.VK_V;
                keyMods = KeyEvent.CTRL_MASK;
            } else if( src == deleteMenuItem ) {
                // Delete is sent with no modifiers; keyMods stays 0.
                keyCode = KeyEvent.VK_DELETE;
            } else if( src == selectAllMenuItem ) {
                keyCode = KeyEvent.VK_A;
                keyMods = KeyEvent.CTRL_MASK;
            } else if( src == undoMenuItem || src == undoButton) {
                doUndoRedo(true);
                return;
            } else if( src == redoMenuItem || src == redoButton) {
                doUndoRedo(false);
                return;
            } else {
                // Any other source is ignored.
                return;
            }
            dispatchEvent( (JComponent)currentComp, keyCode, keyMods);
        }
    }

}
