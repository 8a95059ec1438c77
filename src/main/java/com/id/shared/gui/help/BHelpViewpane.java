/*
 * Shows help pages in a read-only editor pane with home, back and forward buttons and a
 * browser-style history. Every new page goes through setHelpPage, whether it comes from the home
 * button, a clicked link or an outside call. setHelpPage loads the page and records it after the
 * current history position. Back and forward only move historyListIndex over the recorded list,
 * and validateBackForward runs after each move to enable just the buttons that have a page to go
 * to.
 */
package com.id.shared.gui.help;

import com.id.shared.debug.Debug;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class BHelpViewpane  extends JPanel {
  
  BHelpManager helpManager;
  JButton homeButton, backButton, forwardButton;
  JEditorPane viewpane;
  JScrollPane scrollpane;
  
  /**
   * Index in historyList of the page on screen; it is -1 until the constructor loads the home
   * page.
   */
  int historyListIndex;
  
  Vector historyList;
  
  public BHelpViewpane( BHelpManager h) {
    setPreferredSize(new Dimension(400, 500));
    
    setLayout(new GridBagLayout());
    
    
    GridBagConstraints c = new GridBagConstraints();
    
    homeButton = new JButton(BDialect.getString(this, "homebutton"));
    homeButton.addActionListener(new onHomeButton());
    BHelpUtil.setConst(c, 0,0,1,1,BHelpUtil.kNone, BHelpUtil.kCenter, BHelpUtil.kLightWeight);
    add(homeButton, c);
    
    backButton = new JButton(BDialect.getString(this, "backbutton"));
    backButton.addActionListener(new onBackButton());       
    BHelpUtil.setConst(c, 1,0,1,1,BHelpUtil.kNone, BHelpUtil.kCenter, BHelpUtil.kLightWeight);
    add(backButton, c);    
    // Both buttons start disabled because the history is empty; validateBackForward keeps them in
    // step after that.
    backButton.setEnabled(false);
    
    forwardButton = new JButton(BDialect.getString(this, "forwardbutton"));
    forwardButton.addActionListener(new onForwardButton());
    BHelpUtil.setConst(c, 2,0,1,1,BHelpUtil.kNone, BHelpUtil.kCenter, BHelpUtil.kLightWeight);
    add(forwardButton, c);    
    forwardButton.setEnabled(false);
    
    viewpane = new JEditorPane();
    viewpane.setEditable(false);
    viewpane.addHyperlinkListener(new onHyperlink());

    scrollpane = new JScrollPane(viewpane);
    
    // The scroll pane spans all three button columns in row 1 and, being heavy weight, takes all
    // extra space.
    BHelpUtil.setConst(c, 0, 1, 3, 1, BHelpUtil.kBoth, BHelpUtil.kCenter,  BHelpUtil.kHeavyWeight);
    add(scrollpane, c);
    
    //historyListIndex points at the page currently shown in historyList.
    //When a new page is opened after going back, every entry after the
    //current index is dropped from the history.
    
    historyListIndex = -1;
    historyList = new Vector();
             
    helpManager = h;
    
    // Loads the home page as history entry 0.
    setHelpPage(h.getHome());
    
  }
  
  public void doDialect() {
    BSwingUtilities.setJButtonText(homeButton, BDialect.getString(this, "homebutton"));
    BSwingUtilities.setJButtonText(backButton, BDialect.getString(this, "backbutton"));
    BSwingUtilities.setJButtonText(forwardButton, BDialect.getString(this, "forwardbutton"));
  }
  
  private void validateBackForward() {
    // Back needs a page before the current one and forward needs a page after it. With a single
    // entry at index 0, both stay off.
    if (historyListIndex > 0) {
      backButton.setEnabled(true);
    } else {
      backButton.setEnabled(false);
    }
    
    if (historyListIndex < historyList.size()-1) {
      forwardButton.setEnabled(true);
    } else {
      forwardButton.setEnabled(false);
    }
  }
  
  public void setHelpPage(URL path) {
    try {
          // setPage runs first, so a page that fails to load throws before the index or the
          // history changes.
          viewpane.setPage(path);
          
          historyListIndex++;
          Debug.doPrintln("Current index " + historyListIndex);
          // Example: with history [A, B, C] viewed at B (index 1), opening D makes the index 2,
          // which is not the size 3. D is inserted at 2, giving [A, B, D, C], and then C is
          // removed, leaving [A, B, D].
          if (historyListIndex == historyList.size() ) {
            //add to end of list
            Debug.doPrintln("Adding url to end of list");
            historyList.add(path);
          } else {
            //insert at the current position
            historyList.insertElementAt(path, historyListIndex);
            Debug.doPrintln("Inserting at " + historyListIndex);
            //remove everything ahead
            removeRange(historyListIndex+1, historyList.size()-1);
          }
                    
          validateBackForward();
    } catch (Exception e) {
      //page could not be loaded
      Debug.doPrintln(e.getMessage());
    } 
  }
  
  /**
   * Removes the inclusive range from..to by deleting at position from l times; when from is
   * greater than to, l is zero or less and nothing is removed.
   */
  private void removeRange(int from, int to) {
    int l = to-(from)+1;
    Debug.doPrintln("Removing " + from + "-" + to + " from history.");
    for (int i = 0; i < l; i++) {
      //later elements shift down into position from
      historyList.removeElementAt(from);
    }
  }
  
  //hyperlink listener for the editor pane
  public class onHyperlink implements HyperlinkListener {
    public void hyperlinkUpdate(HyperlinkEvent event) {
      HyperlinkEvent.EventType eventType = event.getEventType();
      if (eventType == HyperlinkEvent.EventType.ENTERED) {
        Debug.doPrintln("Over link...");
        
        viewpane.setCursor(
          Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      } else if (eventType == HyperlinkEvent.EventType.EXITED) {
        Debug.doPrintln("Left link...");
        viewpane.setCursor(
          Cursor.getDefaultCursor());
      } else {
        // Any other event type is an activated link, which is recorded in the history like any new
        // page.
        Debug.doPrintln("URL selected...");

        URL url = event.getURL();
        
        setHelpPage(url);
      } 
    }
  }

  public class onHomeButton implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      //load the home page into the viewpane
      setHelpPage(helpManager.getHome());
    } 
  }
  
  public class onBackButton implements ActionListener {
    public void actionPerformed(ActionEvent event) {
     
      try {
        // The page loads before the index moves, so a failed load leaves the position unchanged;
        // validateBackForward disables this button at index 0.
        URL nexturl = (URL)historyList.elementAt(historyListIndex - 1);
        viewpane.setPage(nexturl);
        historyListIndex--;
        Debug.doPrintln("back index now = " + historyListIndex);
         //be sure to update 
        validateBackForward();
        
      } catch (Exception e) {
        Debug.doPrintln(e.getMessage());
      }
    }
  }
  
   public class onForwardButton implements ActionListener {
    public void actionPerformed(ActionEvent event) {
       try {
        // Mirrors back: it reads the next recorded entry and moves the index only once that entry
        // has loaded, without changing the history list.
        URL nexturl = (URL)historyList.elementAt(historyListIndex + 1);
        viewpane.setPage(nexturl);
        historyListIndex++;
        Debug.doPrintln("For Index now = " + historyListIndex);
         //be sure to update 
        validateBackForward();
        
      } catch (Exception e) {
        Debug.doPrintln(e.getMessage());
      }
      
    }
  }
    
}
