/*
 * Plugin that owns one tabbed preferences dialog, which other plugins fill through command events.
 * Setup adds a menu item and a toolbar button, and both open the shared panel as a dialog window.
 * BAddPrefsCE adds a tab and an optional window listener, BRemovePrefsCE removes them, and
 * BDialectChangeCE relabels everything. OK or Cancel dispatches BUpdatePrefsCE with the choice and
 * then asks the window manager to close the panel, while the dialog's open and close events are
 * fanned out to the collected listeners.
 */
package com.id.shared.gui.prefs;

import com.id.shared.BStringList;
import com.id.shared.DuplicateStringException;
import com.id.shared.debug.Debug;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.dialect.event.BDialectChangeCE;
import com.id.shared.gui.help.BHelpItem;
import com.id.shared.gui.help.BHelpTreeModel;
import com.id.shared.gui.help.event.BRegisterHelpCE;
import com.id.shared.gui.prefs.event.BAddPrefsCE;
import com.id.shared.gui.prefs.event.BRemovePrefsCE;
import com.id.shared.gui.prefs.event.BUpdatePrefsCE;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.gui.windowmanager.bwt.BWindowAdapter;
import com.id.shared.gui.windowmanager.bwt.BWindowEvent;
import com.id.shared.gui.windowmanager.bwt.BWindowListener;
import com.id.shared.gui.windowmanager.event.BAddMenuItemCE;
import com.id.shared.gui.windowmanager.event.BAddToolBarCE;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.gui.windowmanager.event.BCloseWindowCE;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;
import com.id.shared.kernel.event.BBootCE;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class BPrefs extends BPlugin implements ActionListener {

  String windowTitle  =null;
  JMenuItem prefMenuItem;
  JButton toolBarButton;
  JTabbedPane prefTabbedPane;
  /**
   * Maps each tab component to the name object it was added with, so doDialect can re-read its
   * title after a dialect change.
   */
  Hashtable tabStrings;
  JPanel buttonPanel;
  JPanel prefPanel;
  JButton okButton    =new JButton();
  JButton cancelButton=new JButton();

  /**
   * Provider window listeners; the vector is created in doInit, so addWindowListener must not run
   * before setup.
   */
  Vector initPrefsListeners;

  public BPrefs() {
    ;
  }

  /**
   * Order matters: registerMenu creates prefMenuItem and doInit creates the toolbar button and
   * tabbed pane, and all of them must exist before the toolbar event is built and before doDialect
   * sets their texts.
   */
  public void setup(BStringList args) {
    registerMenu();
    doInit();
    BAddToolBarCE aTTBCE=new BAddToolBarCE(this);
    aTTBCE.addButton(toolBarButton);
    doDialect();
    dispatchEvent(aTTBCE);
  }

  /**
   * The list is new and holds a single name, so the duplicate exception is not expected and is
   * ignored.
   */
  public BStringList getDependancies() {
    BStringList out=new BStringList();
    try {
      out.add(
        "com.id.shared.gui.windowmanager.BWindowManager");
    }
    catch (DuplicateStringException e) {
      ;
    }
    return(out);
  }

  /**
   * Help is registered at boot. Events that match no branch are ignored.
   */
  public void onBCommandEvent(Object source, BCommandEvent event) {
    if (event instanceof BBootCE) {
      registerHelp();
    }
    else if (event instanceof BAddPrefsCE) {
      Debug.doPrintln("Got BAddPrefsCE");
      doAddPref((BAddPrefsCE)event);
    }
    else if (event instanceof BRemovePrefsCE) {
      Debug.doPrintln("Got BRemovePrefsCE");
      doRemovePref((BRemovePrefsCE)event);
    }
    else if (event instanceof BDialectChangeCE) {
      doDialect();
    }
  }

  /**
   * Builds a flat help tree: each topic is added with a null parent, so all five sit at one level,
   * and the model goes out in a single BRegisterHelpCE.
   */
  private void registerHelp() {
    
    BHelpTreeModel theModel = 
      new BHelpTreeModel("Preferences");
      
    String helpDirName="/com/id/shared/gui/prefs/help/";
      
    BHelpItem theRoot = 
      new BHelpItem("Preferences",
                    helpDirName+"prefs.html");

    BHelpItem theMessaging = 
      new BHelpItem("Setting Messaging System Preferences",
                    helpDirName+"prefs_messaging.html");

    BHelpItem theModellerViewer = 
      new BHelpItem("Setting Modeller Viewer Preferences",
                    helpDirName+"prefs_viewport.html");

    BHelpItem theColours = 
      new BHelpItem("Setting Colour Preferences",
                    helpDirName+"prefs_colour.html");

    BHelpItem theDialect = 
      new BHelpItem("Setting Dialect Preferences",
                    helpDirName+"prefs_dialect.html");
                    
        
    theModel.addHelpItem(null,theRoot);
    theModel.addHelpItem(null,theMessaging);
    theModel.addHelpItem(null,theModellerViewer);
    theModel.addHelpItem(null,theColours);
    theModel.addHelpItem(null,theDialect);
    
    dispatchEvent(new BRegisterHelpCE(this,theModel));

  }
     
  /**
   * Runs in setup and on each dialect change. Tab titles are rebuilt from the name stored in
   * tabStrings, which is cast to BString, so tabs must be added with a BString name.
   */
  private void doDialect() {
    BSwingUtilities.setJMenuItemText(prefMenuItem,
      BDialect.getString(this, "menuitem"));
    BSwingUtilities.setJButtonText(okButton,
      BDialect.getString("ok"));
    BSwingUtilities.setJButtonText(cancelButton,
      BDialect.getString("cancel"));
    BSwingUtilities.setToolTip(toolBarButton,
      BDialect.getString(this, "prefsButtonToolTip"));
    for (int i=0; i < prefTabbedPane.getTabCount(); i++) {
      JComponent theComp = (JComponent)prefTabbedPane.getComponentAt(i);
      BString tmpDialect = (BString)tabStrings.get(theComp);
      BSwingUtilities.setTitleFor(prefTabbedPane, theComp,
        tmpDialect.toString());
    }

  }

  /**
   * Events from any other source do nothing.
   */
  public void actionPerformed(ActionEvent evt) {
    Debug.doPrintln("BPrefs:actionPerformed:evt: "+evt);
    Object theSource=evt.getSource();
    if (theSource == okButton) {
      Debug.doPrintln("Got OK Button Event");
      doDone(true);
    }
    else if (theSource == cancelButton) {
      Debug.doPrintln("Got Cancel Button Event");
      doDone(false);
    }
    else if (theSource == prefMenuItem) {
      addWindow();
    }
    else if (theSource == toolBarButton) {
      addWindow();
    }
  }

  /**
   * Built once: the tabbed pane fills the centre and the right-aligned OK and Cancel buttons sit
   * below it. The same prefPanel is reused each time the dialog opens.
   */
  private void doInit() {
    tabStrings      = new Hashtable();
    initPrefsListeners = new Vector();
    prefTabbedPane  = new JTabbedPane();
    prefPanel       = new JPanel();
    prefPanel.setSize(400,400);
    buttonPanel     = new JPanel();
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    prefPanel.setLayout(new BorderLayout());
    Border theBorder = BorderFactory.createEtchedBorder();
    prefPanel.setBorder(theBorder);
    prefPanel.add(prefTabbedPane, BorderLayout.CENTER);
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    prefPanel.add(buttonPanel, BorderLayout.SOUTH);

    //Buttons....
    toolBarButton=
      new JButton(
        BSwingUtilities.getImage(this,
          "/com/id/shared/images/preferences.gif"));
    toolBarButton.addActionListener(this);
    toolBarButton.setRequestFocusEnabled(false);
  }

  
  /**
   * Attached to each opened dialog window. It reads the vector at event time, so providers that
   * registered after the window opened are still notified.
   */
  private class prefsInit extends BWindowAdapter {
    BWindowListener aListener;

    public void windowClosing(BWindowEvent event) {
      for (int i=0; i < initPrefsListeners.size(); i++) {
        aListener=(BWindowListener)initPrefsListeners.elementAt(i);
        aListener.windowClosing(event);
      }
    }

    public void windowOpened(BWindowEvent event) {
      for (int i=0; i < initPrefsListeners.size(); i++) {
        aListener=(BWindowListener)initPrefsListeners.elementAt(i);
        aListener.windowOpened(event);
      }
    }
  }

  /**
   * The debug lines call toString on the panel, the name and the tip, so all three must be
   * non-null.
   */
  private void doAddPref(BAddPrefsCE theCE) {
    Debug.doPrintln("In doAddPref");
    Debug.doPrintln(theCE.getPanel().toString());
    Debug.doPrintln(theCE.getName().toString());
    Debug.doPrintln(theCE.getTip().toString());
    addTab(theCE.getPanel(),
           theCE.getName(),
           theCE.getTip());
    BWindowListener theBWL=theCE.getWindowListener();
    if (theBWL != null) {
      Debug.doPrintln("Prefs is adding window listener...");
      addWindowListener(theBWL);
    }
  }

  private void doRemovePref(BRemovePrefsCE theCE) {
    prefTabbedPane.remove(theCE.getTarget());
    initPrefsListeners.remove(theCE.getWindowListener());
  }
  
  /**
   * value is true for OK and false for Cancel; the update event is dispatched before the close
   * request.
   */
  private void doDone(boolean value) {
    dispatchEvent(new BUpdatePrefsCE(this,value));
    dispatchEvent(new BCloseWindowCE(this,prefPanel));
  }

  /**
   * Each open sends a fresh dialog request for the shared prefPanel, with a new prefsInit
   * listener.
   */
  private void addWindow() {
    BAddWindowCE aAWCE=
    new BAddWindowCE(this, prefPanel,
      new BString(this, "windowname"));
    aAWCE.addWindowListener(new prefsInit());
    aAWCE.setDialog(true);
    dispatchEvent(aAWCE);
  }

  /**
   * The title and tip are fixed from toString when the tab is inserted; the name object itself is
   * kept so doDialect can later replace the title.
   */
  private void addTab(JComponent aJComponent, 
                      Object     name, 
                      Object     tip) {
    Debug.doPrintln("In addTab");
    prefTabbedPane.addTab(name.toString(),
                          null,
                          aJComponent,
                          tip.toString());
    tabStrings.put(aJComponent, name);
  }

  /**
   * The item starts without text; doDialect sets its label once setup has run doInit.
   */
  private void registerMenu() {
    prefMenuItem=
      new JMenuItem();
    prefMenuItem.addActionListener(this);
    dispatchEvent(
      new BAddMenuItemCE(this, 
                         prefMenuItem,
                         new BString(this, "preferences"),
                         new BString(this, "edit")));
  }

  /**
   * Appends without a duplicate check, so a listener added twice receives each window event twice.
   */
  public void addWindowListener(BWindowListener theBwindowlistener) {
    initPrefsListeners.add(theBwindowlistener);
  }

}
