/*
 * A plugin that creates the help manager and help screen in setup, then adds a toolbar button and
 * an About menu item by dispatching window-manager events. After setup it handles command events:
 * a help registration adds a module's tree to the manager, and a dialect change relabels every
 * part. The toolbar button opens the help screen as a non-modal window. Each time that window
 * opens, the index tab is emptied and rebuilt from the manager's current items. setup must run
 * before any command event arrives, because helpManager is created there.
 */
package com.id.shared.gui.help;

import com.id.shared.BStringList;
import com.id.shared.debug.Debug;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.dialect.event.BDialectChangeCE;
import com.id.shared.gui.help.event.BRegisterHelpCE;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.gui.windowmanager.bwt.BWindowAdapter;
import com.id.shared.gui.windowmanager.bwt.BWindowEvent;
import com.id.shared.gui.windowmanager.event.BAddMenuItemCE;
import com.id.shared.gui.windowmanager.event.BAddToolBarCE;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;
import com.id.shared.kernel.event.BBootCE;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * desc.  This container class is able to respond to a number of events including:
 *        registering help from plugins, and changing dialect. It
 *        also handles the addition of the menu item and help button onto the
 *        window manager.
 * 
 */
 
public class BHelp extends BPlugin {
    BHelpManager helpManager;
    BHelpScreen helpScreen;
    JMenuItem helpItem;
    JMenuItem aboutItem;
    JButton speedButton = null;
    BAboutPanel aboutBox = null;
    
  public void setup (BStringList arguments) {
    // The manager must exist before the screen, since the screen's constructor hands it the
    // viewpane and the Display button.
    helpManager = new BHelpManager (this);
    helpScreen = new BHelpScreen (helpManager, this);
    speedButton = new JButton (BSwingUtilities.getImage (this, "/com/id/shared/images/help.gif"));
		speedButton.addActionListener (new onSpeedButton());
		speedButton.setRequestFocusEnabled (false);
		speedButton.setPreferredSize(new Dimension(16,16));
		
		registerMenu ();
		
		// Add help button to window manager's tool bar
		BAddToolBarCE addToolBar = new BAddToolBarCE (this, -10);
    addToolBar.addButton (speedButton);
    dispatchEvent (addToolBar);
    
    // Runs after speedButton is built, because doDialect sets its tooltip.
    doDialect ();
  }
  
  public void onBCommandEvent (Object from, BCommandEvent evt) {
    // Boot events are ignored; only help registrations and dialect changes are acted on.
    if (!(evt instanceof BBootCE)) {
      if (evt instanceof BRegisterHelpCE) {
        BRegisterHelpCE creation = (BRegisterHelpCE)evt;
				synchronized (helpManager) {
        	// Adding the module appends its tree root as a new child of the manager's root, under
        	// the manager's lock.
        	helpManager.addHelpModule (creation.getHelpModel());
        }
      }
      else if (evt instanceof BDialectChangeCE) {
      	doDialect ();
      }
    }
  }
  
  private void registerMenu () {
		aboutItem = new JMenuItem ();
		aboutItem.addActionListener (new onAbout());
		helpItem = new JMenuItem ("helpme");
		helpItem.addActionListener (new onHelpContents());
		
		BAddMenuItemCE ce = new BAddMenuItemCE (this, aboutItem, new BString (this, "about"), new BString (this, "menuName"));
		ce.setLocationPolicy (0);
		dispatchEvent (ce);
  }
  
  public void doDialect () {
  	BSwingUtilities.setToolTip (speedButton, BDialect.getString (this, "help"));  	
    // Relabels the tree root and then the screen, which passes the change on to its tabs and
    // viewpane.
    helpManager.doDialect();
		helpScreen.doDialect ();
  }

	private void displayHelp () {
      // open help window
    BAddWindowCE addWindow = new BAddWindowCE (this, helpScreen, new BString (this, "help"));
    addWindow.setModal(false);
    addWindow.addWindowListener (new helpWindowListener());
    dispatchEvent (addWindow);
  }

	public class onHelpContents implements ActionListener {
		JPanel helpPanel = new JPanel ();
		
		public void actionPerformed (ActionEvent evt) {
			Debug.doPrintln("Displaying help...");
			displayHelp();
		}
	}
	
	public class onSpeedButton implements ActionListener {
		public void actionPerformed (ActionEvent evt) {
			displayHelp ();
		}
	}
  
  public class onAbout implements ActionListener {
  	public void actionPerformed (ActionEvent evt) {
  		// The About panel is built on first use and reused afterwards.
  		if (aboutBox == null)
  			aboutBox = new BAboutPanel (BHelp.this);
  		
  		BAddWindowCE addWindow = new BAddWindowCE (this, aboutBox, new BString (this, "about"));
  		addWindow.setDialog(true);
  		addWindow.setModal(false);
  		dispatchEvent(addWindow);
  	}
  }

	public class helpWindowListener extends BWindowAdapter {
  	public void windowOpened (BWindowEvent we) {
  		// Empties and refills the index from the manager's current leaf items, so modules
  		// registered since the last opening appear.
  		helpManager.clearIndexList ();
  		helpManager.updateIndex ();
  	}
  }
}
