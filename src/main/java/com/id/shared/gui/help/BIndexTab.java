/*
 * Provides a sorted help index: a search field above a list of BHelpItem entries. Typing selects
 * the first item whose name begins with the typed text. Any selection resolves the item's resource
 * into url and passes it to helpManager.setCurrentUrl, while Enter or a double click resolves it
 * and asks helpManager.jumpToPage to open it. A single click copies the item's name into the
 * field, which runs the same prefix search.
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
import java.net.URL;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BIndexTab extends JPanel {
  JTextField searchField = new JTextField();
  JList itemList;
  DefaultListModel itemListModel;
  JScrollPane scrollingItemList;
  JLabel searchLabel;
  BHelpManager helpManager;
  /**
   * Resource URL of the last item selected or opened; it is null before that, or when the item's
   * resource cannot be found.
   */
  URL url = null;
  
  
  public BIndexTab( BHelpManager mngr) {
    super( new GridBagLayout());
    searchLabel = new JLabel(BDialect.getString(this, "indexsearch"));
    setSize( 400, 500);
    GridBagConstraints c = new GridBagConstraints();
    
    BHelpUtil.setConst(c, 0,0,1,1,BHelpUtil.kNone, BHelpUtil.kSW, BHelpUtil.kLightWeight);
    add(searchLabel, c);
    
    BHelpUtil.setConst(c, 0,1,1,1,BHelpUtil.kHoriz, BHelpUtil.kW, BHelpUtil.kLightWeight);
    add(searchField,  c);
    searchField.getDocument().addDocumentListener(new onKeyTyped());
    searchField.addActionListener(new onEnterPressed());
    
    itemListModel = new DefaultListModel();
    itemList = new JList(itemListModel);
    itemList.addListSelectionListener( new onListSelection());
    itemList.addMouseListener( new onMouseClicks());
    // Enter in the field and Enter in the focused list share one handler, which opens the list's
    // current selection.
    itemList.registerKeyboardAction( new onEnterPressed(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
    
    
    scrollingItemList = new JScrollPane( itemList);
    
    BHelpUtil.setConst(c, 0,2,1,4,BHelpUtil.kBoth, BHelpUtil.kCenter, BHelpUtil.kHeavyWeight);
    add(scrollingItemList, c);
    
    helpManager = mngr;
    // Registers this tab with the manager.
    helpManager.setTabRef(this);
  }
  
  public void doDialect() {
    BSwingUtilities.setJLabelText(searchLabel, BDialect.getString(this, "indexsearch"));
  }
  
  public URL getUrl() {
    return url;
  }
  
  public boolean isItemSelected() {
    Debug.doPrintln("url is : " + url);
    return !(url == null);
  }
  
  
  public void insertListItem(BHelpItem item) {
    
    itemListModel.addElement(item);
    
  }
  
  public void clearList() {
    itemListModel.clear();
  }
  
 
  
  /**
   * Sorts the caller's Vector in place by the items' natural ordering, then appends the items
   * after any already in the model; call clearList first to replace the index.
   */
  public void doInitList(Vector indexList) {
    Vector theList = indexList;
  
    Debug.doPrintln("Sorting list...");
    Collections.sort(theList);
    
    insertToListModel(theList);
    
  }
  
  private void insertToListModel(Vector items) {
    for (int i = 0; i < items.size(); i++) {
      BHelpItem item = (BHelpItem)(items.elementAt(i));
      Debug.doPrintln("Inserting " + item.toString());
      itemListModel.addElement(item);
    }
  }
  
  private class onKeyTyped implements DocumentListener {
      public void  insertUpdate(DocumentEvent e) {
       select(searchField.getText());
      }
      public void  removeUpdate(DocumentEvent e) {
        select(searchField.getText());
      }
      public void  changedUpdate(DocumentEvent e) {
        Debug.doPrintln("Changed Update just been called.");
      }
  }
  
  //selects the first item whose name starts with the token, ignoring case
  private void select( String token) {
    BHelpItem compValue = null;
    boolean Matched = false;
    int index = 0;
    
    int HeldIndex = 0;
    int l = itemListModel.getSize();
    
    // The comparison ignores case, and the loop stops at the first match, so compValue is that
    // item. For example, with items [Fonts, Printing, Proxy] and the token pr, index 1 (Printing)
    // is selected. An empty token matches the first item. Selecting fires onListSelection, which
    // updates url.
    if (l > 0) {
      while ((index < l) && (!Matched)) { 
        compValue = (BHelpItem)(itemListModel.getElementAt(index));
        Matched = compValue.getItemName().toUpperCase().startsWith(token.toUpperCase());
        if (Matched) {
          HeldIndex = index;
        }
        index++;
      } //while
      if (Matched) {
        // The true argument scrolls the list so the match is visible.
        itemList.setSelectedValue(compValue, true);
      }
    } //if
  }
  
  private class onListSelection implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      BHelpItem value = (BHelpItem)(itemList.getSelectedValue());
      // A cleared selection gives null, and url then keeps its last value.
      if (value == null) {
        return;
      }
      // getResource on the listener class resolves a relative name against this package, and a
      // name starting with / from the classpath root. A missing resource yields null, which is
      // still passed on.
      url = getClass().getResource(value.getAbs());
      
      if (url == null) {
        Debug.doPrintln("Couldn't get " + value.getItemName() + "'s absolute path.");
      }
      
      helpManager.setCurrentUrl(url);
    }
  }
  
  private class onEnterPressed implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        Debug.doPrintln("Enter has been pressed.");
        BHelpItem value = (BHelpItem)(itemList.getSelectedValue());
        // Nothing happens when no item is selected.
        if (value != null) {
      url = getClass().getResource(value.getAbs());
      
      if (url == null) {
        Debug.doPrintln("Couldn't get " + value.getItemName() + "'s absolute path.");
      }
      helpManager.jumpToPage(url);
         }
      }
  }
  
  private class onMouseClicks extends MouseAdapter {
    public void mouseClicked(MouseEvent e) {
      int index = itemList.locationToIndex(e.getPoint());
      // locationToIndex gives -1 when the list is empty, which leaves value null.
      BHelpItem value = index >= 0 ? (BHelpItem)(itemListModel.getElementAt(index)) : null;
      
      if (value != null) {
        if (e.getClickCount() == 1) {
          // Replacing the field text fires onKeyTyped, so select moves the selection to the first
          // item whose name starts with this name.
          searchField.setText(value.getItemName());
        } else if (e.getClickCount() == 2) {
          Debug.doPrintln("Two mouse clicks have been registered.");
          
          url = getClass().getResource(value.getAbs());
      
          if (url == null) {
            Debug.doPrintln("Couldn't get " + value.getItemName() + "'s absolute path.");
          }
          
          helpManager.jumpToPage(url);

        }
      }
     
      
    }
  }
  
}
