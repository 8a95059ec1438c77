/*
 * Shared state for the help window. It holds the tree model whose root collects each registered
 * module's tree, the current and home URLs, and references to the three tabs, the viewpane and the
 * Display button. Tabs register through setTabRef. On selection they either push a URL with
 * setCurrentUrl or are queried by validateDisplay; both methods enable the Display button from the
 * result. The button's listener shows currentUrl in the viewpane, while jumpToPage shows a page at
 * once. setViewpane and registerDisplayButton must run before jumpToPage or a Display press, since
 * viewpane and displayButtonRef start null.
 */
package com.id.shared.gui.help;

import com.id.shared.debug.Debug;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.gui.windowmanager.bwt.BWindowAdapter;
import com.id.shared.gui.windowmanager.bwt.BWindowEvent;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.kernel.BPlugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * description - this class handles the state that information each helpmodule
 *             - and displays this in a JTree in each of the three viewable
 *             - JPanels.  Since the DefaultMutableTreeNode's user object
 *             - extracted from a tree node is the BHelpItem, any viewpane
 *             - component has the entire item to work with.
 * 
 */
 
public class BHelpManager {
	DefaultMutableTreeNode rootNode;
	DefaultTreeModel helpTreeModel;
	URL currentUrl, homeUrl;
	JButton displayButtonRef;
	BHelpViewpane viewpane;
	BPlugin owner;
	boolean displayViewable;
	BIndexTab indexTabRef;
	BContentTab contentTabRef;
	BFindTab findTabRef;
	
	public BHelpManager(BPlugin aHelp) {
		// Any exception is only logged, so a failure here leaves the later fields in this block
		// null.
		try {
			owner = aHelp;
			rootNode = new DefaultMutableTreeNode(BDialect.getString (this, "rootnode"));
			helpTreeModel = new DefaultTreeModel(rootNode);
			homeUrl = getHome ();
		}
		catch (Exception e) { Debug.doPrintln("Exception : " + e.getMessage()); }
	}
  
  public void doDialect () {
    // Replaces the root node's label with the text for the current dialect.
    BSwingUtilities.setUserObject ((DefaultMutableTreeNode)helpTreeModel.getRoot(), BDialect.getString (this, "rootnode"));
  }
	
	public void setViewpane (BHelpViewpane viewpane) {
		this.viewpane = viewpane;
	}
	
	/**
	 * Keeps one reference per tab type, and a later tab of the same type replaces the earlier one.
	 * Other component types are only logged.
	 */
	public void setTabRef (JComponent tabRef) {
		if (tabRef instanceof BContentTab)
			contentTabRef = (BContentTab)tabRef;
		else if (tabRef instanceof BIndexTab)
			indexTabRef = (BIndexTab)tabRef;
		else if (tabRef instanceof BFindTab)
			findTabRef = (BFindTab)tabRef;
		else
			Debug.doPrintln("Tab not supported by this help manager.");
	}
	
	public void registerDisplayButton (JButton button) {
		displayButtonRef = button;
		displayButtonRef.addActionListener (new onDisplay());
		// The button stays disabled until a selection supplies a URL.
		displayButtonRef.setEnabled (false);
	}
	
	/**
	 * Reads from the stored reference for the tab's type, not from tabRef itself, so that tab must
	 * have been registered through setTabRef. An unknown type leaves itemSelected false and
	 * disables the button.
	 */
	public void validateDisplay (JComponent tabRef) {
		boolean itemSelected = false;
		
		if (tabRef instanceof BContentTab) {
			itemSelected = contentTabRef.isItemSelected ();
			currentUrl = contentTabRef.getUrl ();
		}
		else if (tabRef instanceof BIndexTab) {
			itemSelected = indexTabRef.isItemSelected ();
			currentUrl = indexTabRef.getUrl ();
		}
		else if (tabRef instanceof BFindTab) {
			itemSelected = findTabRef.isItemSelected ();
			currentUrl = findTabRef.getUrl ();
		}
		else Debug.doPrintln("Validate Display - component instance of nothing");
				
		displayButtonRef.setEnabled (itemSelected);
	}
	
	public URL getHome () {
		URL url = null;
		Class refClass = this.getClass ();
		
		if (refClass == null)
		  Debug.doPrintln ("CLASS == NULL", Debug.kWarningLevel);
		else
		  url = refClass.getResource ("/com/id/shared/gui/help/main.html");
        	
  	return url;
	}
	
	public void jumpToPage (URL url) {
		Debug.doPrintln ("Jumping to page");
		// Updates currentUrl and the button state before showing the page, so a later Display
		// press shows the same page.
		setCurrentUrl (url);
		viewpane.setHelpPage (url);
	}
	
	public void updateIndex () {
		Debug.doPrintln ("BHelpManger.updateIndex ()");
		if (indexTabRef != null) {
			Vector items = getItems ();
			indexTabRef.doInitList (items);
		}
		else
			Debug.doPrintln ("Reference to Index tab hasn't been set in HELP MANAGER");
	}
	
	public void clearIndexList () {
		if (indexTabRef != null)
			indexTabRef.clearList ();
		else
			Debug.doPrintln ("Reference to Index tab hasn't been set in HELP MANAGER");
	}
	
	public void setCurrentUrl (URL url) {
		currentUrl = url;
		// The button is enabled exactly when the URL is non-null; before registerDisplayButton the
		// call is only logged.
		if (displayButtonRef != null) {
			if (currentUrl != null)
				displayButtonRef.setEnabled (true);
			else
				displayButtonRef.setEnabled (false);
		}
		else
			Debug.doPrintln ("\nDisplay button ref hasn't been set in HELP MANAGER!\n");
	}
	
	public URL getCurrentUrl () {
		return currentUrl;
	}
	
	public DefaultTreeModel getModel () {
		return helpTreeModel;
	}
	
	public Vector getItems () {
		Enumeration enumeration;
		DefaultMutableTreeNode node;
		Vector result = new Vector (5, 5);
		
		Debug.doPrintln ("\nBHelpManager.getItems()\n\n");
		// Breadth-first order lists shallower leaves first. For example, if module M1 has folder F
		// holding x and module M2 holds leaf y, the result is y then x. With no modules
		// registered, the root itself is the only leaf, so its label string is returned.
		for (enumeration = rootNode.breadthFirstEnumeration (); enumeration.hasMoreElements (); ) {
			node = (DefaultMutableTreeNode)enumeration.nextElement ();
			if (node.isLeaf ()) {
				Debug.doPrintln ("Inserting following node to item list : " + node);
				result.add (node.getUserObject ());
			}
		}
		
		return result;
	}
	
	public void addHelpModule (BHelpTreeModel model) {
    DefaultMutableTreeNode moduleModel;

		moduleModel = model.getRoot();
		
		if (moduleModel != null) {
			// insertNodeInto appends the module's own root node at the end and fires model events,
			// so a displayed tree refreshes. A module with a null root is ignored.
			helpTreeModel.insertNodeInto (moduleModel, rootNode, rootNode.getChildCount());
		}
	}
	
	private void displayViewpane () {
		viewpane = new BHelpViewpane(this);
		BAddWindowCE addWindow = new BAddWindowCE (this, viewpane, new BString (this, "helpcontents"));
		addWindow.setDialog(true);
		addWindow.setModal(false);
		addWindow.addWindowListener (new displayWindowListener());
		owner.dispatchEvent (addWindow);
	}
	
	public class onDisplay implements ActionListener {
		public void actionPerformed (ActionEvent he) {
			// Shows whatever URL the last selection or jump left in currentUrl.
			viewpane.setHelpPage (getCurrentUrl ());
		}
	}	
	
	public class displayWindowListener extends BWindowAdapter {
  	public void windowClosing (BWindowEvent we) {
  		Debug.doPrintln ("viewable false");
  		// Tracks whether the viewpane window is open, set from its window events.
  		displayViewable = false;
  	}
  	public void windowOpened (BWindowEvent we) {
  		Debug.doPrintln ("viewable true");
  		displayViewable = true;
  	}
  }
}
