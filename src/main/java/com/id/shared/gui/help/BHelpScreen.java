/*
 * Lays out the help window, with the tabbed pane and the shared viewpane side by side and the
 * Close and Display buttons under the tabs. The constructor hands the viewpane and the Display
 * button to the manager, whose listeners then drive them. Close dispatches a pre-built
 * close-window event through the owning plugin. doDialect relabels the buttons and passes the
 * change on to the tabs and viewpane.
 */
package com.id.shared.gui.help;

import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.gui.windowmanager.event.BCloseWindowCE;
import com.id.shared.kernel.BPlugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class BHelpScreen extends JPanel {
	BHelpTabbedPane tabs;
	BHelpViewpane view;
	JButton displayButton, closeButton;
	BPlugin parent;
	BCloseWindowCE closeEvent;
	
	public BHelpScreen (BHelpManager manager, BPlugin parent) {
		this.parent = parent;
		
		// Create the tabbed pane
		tabs = new BHelpTabbedPane (manager);	
		// Set viewpane
		view = new BHelpViewpane (manager);
		// The manager needs this viewpane before any jumpToPage or Display press.
		manager.setViewpane (view);
		
		displayButton = new JButton(BDialect.getString(this, "displaybutton"));
		manager.registerDisplayButton(displayButton);
		closeButton = new JButton(BDialect.getString(this, "closebutton"));
		closeButton.addActionListener (new onClose());
		// Built once, with this panel as the window to close, and reused for every Close press.
		closeEvent = new BCloseWindowCE (this, this);
				
		initPanel ();
	}
	
	private void initPanel () {	
		this.setSize (600, 550);
		this.setLayout (new GridBagLayout());
		GridBagConstraints aconst = new GridBagConstraints();
		
		// Tabs span columns 0–1 and stretch only vertically; the viewpane spans both rows in
		// column 2 and takes all extra width and height.
		this.setConst (aconst, 0, 0, 2, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 0, 1);
		this.add (tabs, aconst);
		this.setConst (aconst, 2, 0, 1, 2, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 1, 1);
		this.add (view, aconst);
		this.setConst (aconst, 0, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0);
		this.add (closeButton, aconst);
		this.setConst (aconst, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0);
		this.add (displayButton, aconst);
	}
	
	public void doDialect() {
		BSwingUtilities.setJButtonText(displayButton, BDialect.getString(this, "displaybutton"));
		BSwingUtilities.setJButtonText(closeButton, BDialect.getString(this, "closebutton"));
		tabs.doDialect ();
		view.doDialect ();
	}
	
	// Utility method for constraint setting
	public void setConst (GridBagConstraints aConst,
												int x,
												int y,
												int w,
												int h,
												int anchor,
												int fill,
												int wX,
												int wY) {
												
    // Sets every field it uses, so one constraints object can be reused for each add;
    // GridBagLayout keeps a copy per component. Each cell gets 5-pixel insets and padding.
    aConst.gridx = x;
    aConst.gridy = y;
    aConst.gridwidth = w;
    aConst.gridheight = h;
    aConst.fill = fill;
    aConst.anchor = anchor;
    aConst.insets = new Insets (5,5,5,5);
   	aConst.weightx = wX;
    aConst.weighty = wY;
    aConst.ipady = 5;
    aConst.ipadx = 5;
	}
	
	private class onClose implements ActionListener {
		public void actionPerformed (ActionEvent evt) {
			// Sends the close event built in the constructor through the owning plugin.
			parent.dispatchEvent (closeEvent);
		}
	}
}
