/*
 * A search panel for the help window. The user picks a match mode and a term; pressing Enter in
 * the field or the search button loads each leaf help item from the manager into one hidden HTML
 * pane. It then walks that pane's leaf text elements and lists every item that has a match.
 * Picking a result stores its resource URL in the shared url field and passes it to the manager as
 * the current URL. A double-click or Enter on the list jumps the viewer straight to that page. The
 * constructor registers the panel with the manager, which later reads url through getUrl and
 * isItemSelected.
 */
package com.id.shared.gui.help;

import com.id.shared.debug.Debug;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;

public class BFindTab extends JPanel {
	/**
	 * Positions of the two match modes in containBox, in the same order as containStrings.
	 */
	final static int kContain=0, kSimilar=1;
	BHelpManager helpManager;
	/**
	 * Last resource URL resolved from a selection, double-click or Enter. It becomes null when
	 * that lookup fails, and clearList does not reset it.
	 */
	URL url = null;
	JLabel searchLabel;
	JLabel statusLabel = new JLabel();
	DefaultListModel listModel = new DefaultListModel ();
	JList foundItemList = new JList (listModel);
	JScrollPane scrollingItemList = new JScrollPane (foundItemList);
	/**
	 * Index 0 holds the label for whole-word matching (findContains) and index 1 the label for
	 * substring matching (findSimilar).
	 */
	String[] containStrings = new String [2];
	JComboBox containBox;
	JButton searchButton;
	JTextField searchItem = new JTextField();
	GridBagLayout gbl = new GridBagLayout();

	public BFindTab(BHelpManager helpManager) {
			
		// set the size of the pane
		this.setSize(400,500);
		searchLabel = new JLabel(BDialect.getString(this, "findsearch"));
		containStrings [0] = BDialect.getString(this, "contain");
		containStrings [1] = BDialect.getString(this, "similar");
		containBox = new JComboBox (containStrings);
		searchButton = new JButton(BDialect.getString(this, "searchbutton"));
		
		this.setLayout (gbl);
		GridBagConstraints aconst = new GridBagConstraints();
		
		foundItemList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		foundItemList.addListSelectionListener (new onListSelection());
		// double clicking a item in the list will bring up its associated help page
		foundItemList.addMouseListener (new onMouseClicks());
		// same when enter is pressed
		foundItemList.registerKeyboardAction (new onEnterPressed(), 
			KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0), 
			JComponent.WHEN_FOCUSED);
		
		// add all widgets onto pane here
		BHelpUtil.setConst (aconst, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0);
		this.add (searchLabel, aconst);
		
		BHelpUtil.setConst (aconst, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0);
		this.add (containBox, aconst);
		
		BHelpUtil.setConst (aconst, 1, 1, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0);
		this.add (searchItem, aconst);
		// A JTextField fires its action on Enter, so typing a term and pressing Enter runs the
		// same search as the button.
		searchItem.addActionListener (new onSearchButton());
		
		BHelpUtil.setConst (aconst, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0);
		this.add (statusLabel, aconst);
		
		BHelpUtil.setConst (aconst, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0);
		this.add (searchButton, aconst);
		searchButton.addActionListener (new onSearchButton());
		
		BHelpUtil.setConst (aconst, 0, 4, 2, 4, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1);
		this.add (scrollingItemList, aconst);
		
		this.helpManager = helpManager;		
		// Stores this panel as the manager's find tab, so validateDisplay can query it by type.
		this.helpManager.setTabRef (this);
	}
	
	public void doDialect() {
   BSwingUtilities.setJLabelText(searchLabel, BDialect.getString(this, "findsearch"));
		BSwingUtilities.setJButtonText(searchButton, BDialect.getString(this, "searchbutton"));
		containStrings [0] = BDialect.getString(this, "contain");
		containStrings [1] = BDialect.getString(this, "similar");
		// Installing a new model drops the selection, so the chosen mode is read first and
		// restored afterwards.
		int selected = containBox.getSelectedIndex();
		containBox.setModel (new DefaultComboBoxModel (containStrings));
		containBox.setSelectedIndex (selected);
	}	
	
	public URL getUrl () {
		return url;
	}
	
	public boolean isItemSelected () {
		Debug.doPrintln("url is : "	+ url);
		// Stays true after a new search empties the list, because clearing does not touch url.
		return (url != null);
	}

	public void insertListItem (BHelpItem aHelpItem) {
		Debug.doPrintln ("Inserting " + aHelpItem + " into list model");
		listModel.addElement (aHelpItem);
	}
	
	public void clearList () {
		listModel.clear();
	}
	
	public boolean findContains (String htmlText, String searchText) {
		StringTokenizer stStringTokenizer;
		String token;
		boolean found = false;
		
		// Splits on the listed punctuation, space and newline, so tabs and other characters stay
		// inside tokens. Example: "Open the File, then save." gives Open, the, File, then, save,
		// and a search for "file" matches File.
		stStringTokenizer = new StringTokenizer (htmlText, "!. \n,?:;");
		Debug.doPrintln("\n\nSearching for : " + searchText + " : in\n" + htmlText);
		while (stStringTokenizer.hasMoreTokens() && !found) {
			token = stStringTokenizer.nextToken();
			// The whole search text must equal one token. A term with a space or a delimiter
			// therefore never matches, and an empty term never matches because tokens are never
			// empty.
			if (token.compareToIgnoreCase (searchText) == 0)
				found = true;
		}
		
		return found;
	}
	
	public boolean findSimilar (String text, String searchString) {
		boolean found = false;
		
		Debug.doPrintln("\n\nSearching for : " + searchString + " : in\n" + text);
		// Upper-cases both strings and looks for a substring, so "file" matches "Profiles". An
		// empty term gives index 0 and matches any text.
		if (text.toUpperCase().indexOf(searchString.toUpperCase()) >= 0)
			found = true;
			
		return found;
	}
	
	private class onMouseClicks extends MouseAdapter {
		public void mouseClicked (MouseEvent aMouseEvent) {
			// locationToIndex gives -1 on an empty list; otherwise it gives the nearest cell, so a
			// click below the last item counts as that item.
			int index = foundItemList.locationToIndex (aMouseEvent.getPoint());
			BHelpItem item = index >= 0 ? (BHelpItem)listModel.getElementAt (index) : null;
			if (item != null && aMouseEvent.getClickCount() == 2) {
				Debug.doPrintln ("Two mouse clicks have been registered.");
				url = this.getClass().getResource(item.getAbs());
				helpManager.jumpToPage (url);
			}
		}
	}
	
	private class onListSelection implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
	    BHelpItem item = (BHelpItem)foundItemList.getSelectedValue ();
			// selection is emptied when the list is cleared
			if (item == null)
				return;
			// url is overwritten even when the lookup fails, so isItemSelected turns false for an
			// item whose resource is missing.
			url = this.getClass().getResource (item.getAbs ());
			if (url == null)
				Debug.doPrintln ("Couldn't get " + item.getItemName() + "'s absolute path.");
	    else
	    	helpManager.setCurrentUrl (url);
		}
	}
	
	private class onEnterPressed implements ActionListener {		
		public void actionPerformed (ActionEvent evt) {
			Debug.doPrintln ("Enter has been pressed.");
			BHelpItem item = (BHelpItem)foundItemList.getSelectedValue();
			
			if (item != null) {
				url = this.getClass().getResource (item.getAbs ());
				if (url == null)
					Debug.doPrintln ("Couldn't get " + item.getItemName() + "'s absolute path.");
		    else
		    	helpManager.jumpToPage (url);
		  }
		}
	}
	
	/**
	 * Loads the item's resource into the pane so it is parsed as HTML. Returns true whenever the
	 * resource exists, even if the read then fails. The first load reads to the end; later loads
	 * read into a buffer of the cached size.
	 */
	private boolean setUpPane (JEditorPane editorPane, BHelpItem item) {
  	boolean canOpen = false;
  	int size;
  	String content = null;
  	
  	try {
  		URL url = this.getClass().getResource (item.getAbs ());
  		if (url != null) {
    		canOpen = true;
    		InputStream inputStream = url.openStream();
    		// A positive size was cached by an earlier load. read may return fewer bytes than
    		// asked, so the loop continues until size bytes arrive or the stream ends. If the
    		// resource shrank, only the bytes read are kept.
    		if ((size = item.getSize ()) > 0) {
    			byte buffer [] = new byte [size];
    			int read = 0, n;
    			while (read < size && (n = inputStream.read (buffer, read, size - read)) > 0)
    				read += n;
    			content = new String (buffer, 0, read);
    		}
    		else {
    			// compute size and write into item to be saved for later
    			ByteArrayOutputStream writer = new ByteArrayOutputStream();
    			int c;
    			
    			while ((c = inputStream.read()) != -1)
    				writer.write(c);
    				
    			content = new String (writer.toByteArray());
    			// Caches the byte count so later searches take the sized read above.
    			item.setSize (writer.size());
    		}
    		inputStream.close();
    		// Because the pane's content type is text/html, setText parses the content and
    		// replaces the previous document, so one pane can be reused for every item.
    		editorPane.setText (content);
    	}
    	else
    	  Debug.doPrintln ("Couldn't get " + item.getItemName() + "'s absolute path.", Debug.kWarningLevel);
    }
    catch (Exception e) { Debug.doPrintln("Exception : " + e.getMessage()); }
  	
  	return canOpen;
	}

	private class onSearchButton implements ActionListener {
		public void actionPerformed (ActionEvent evt) {
			int count = 0;
			
			// Sets the status to searching, empties the previous results, then scans the manager's
			// leaf items in order.
			BSwingUtilities.setJLabelText(statusLabel, BDialect.getString(this, "statussearch"));
			clearList();
			Vector items = helpManager.getItems();

	  	// A single off-screen pane is reused for all items; setUpPane reloads it for each one.
	  	JEditorPane editorPane = new JEditorPane ();
	  	editorPane.setEditable (false);
	  	editorPane.setContentType ("text/html");
			for (int i = 0; i < items.size(); i++) {
				// Each item has its own try, so an exception on one item, such as a cast failure,
				// is logged and the scan moves on to the next.
				try {
					boolean found = false;

					BHelpItem item = (BHelpItem)items.elementAt(i);

					boolean canOpen = setUpPane (editorPane, item);
					if (canOpen) {

	          Document htmlDoc = null;
	          // ElementIterator walks the parsed element tree; only leaf elements carry text runs.
	          ElementIterator iterator = new ElementIterator (editorPane.getDocument ());
	          Element element;
	          // search the text of the leaf elements until the term is found
	          for (element = iterator.first (); element != null && !found; element = iterator.next ()) {
	            if (element.isLeaf ()) {
	              htmlDoc = element.getDocument();
	              int start = element.getStartOffset ();
	              int end = element.getEndOffset ();
	              String words = null;
	              htmlDoc.getLength ();
	              try {
	              	if (htmlDoc != null)
	                	words = htmlDoc.getText (start, end - start);
	              }
	              catch (BadLocationException e) { Debug.doPrintln("Exception : " + e.getMessage(), Debug.kWarningLevel); }
	              // Skips leaves that hold only whitespace, such as line breaks between tags.
	              if (words != null && words.trim().length() > 0) {
	              	// The mode and the trimmed term are read afresh for each leaf. Any index other
	              	// than 0 or 1 matches nothing.
	              	if (containBox.getSelectedIndex() == 0) {
	              		found = findContains (words, searchItem.getText().trim());
	              		if (found) {
	              			insertListItem (item);
	              			count++;
	              		}
	              	}
	              	else if (containBox.getSelectedIndex() == 1) {
	                	found = findSimilar (words, searchItem.getText().trim());
	                	if (found) {
	                		insertListItem (item);
	                		count++;
	                	}
	              	}
	              }
              }
          	}
        	}
        }
        catch (Exception e) { Debug.doPrintln(e.getMessage(), Debug.kWarningLevel); }
      }
      // reset label to show no of items found
      BSwingUtilities.setJLabelText(statusLabel, BDialect.getString(this, "statuscomplete") + count);
		}
	}
}
