/*
 * Builds a tabbed help navigator with contents, index and find tabs, each built around the same
 * BHelpManager, and tells that manager which tab is showing whenever the selection changes. Tab
 * titles come from BDialect, and doDialect refreshes both the tabs' own text and their titles when
 * the language changes.
 */
package com.id.shared.gui.help;

import com.id.shared.debug.Debug;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BHelpTabbedPane extends JTabbedPane {

  JTabbedPane tabPane;
  BHelpManager helpManager;
  BIndexTab indexTab;
  BContentTab contentTab;
  BFindTab findTab;
  JButton displayButton;
  
  public BHelpTabbedPane( BHelpManager manager) {
    helpManager = manager;
    BSwingUtilities.setSize(this, new Dimension(200, 200), true);

     // Tabs appear in the order they are added: contents, then index, then find.
     contentTab = new  BContentTab(manager);
     BSwingUtilities.addTab(this, BDialect.getString(this, "contenttab"), contentTab);
     indexTab = new  BIndexTab(manager);
     BSwingUtilities.addTab(this, BDialect.getString(this, "indextab"), indexTab);
     findTab = new  BFindTab(manager);
     BSwingUtilities.addTab(this, BDialect.getString(this, "findtab"), findTab);
     
    // Registered only after all three tabs exist, so adding tabs here cannot reach helpManager
    // before construction ends.
    addChangeListener(new onTabChange());
  }
  
  public void doDialect() {
    indexTab.doDialect();
    contentTab.doDialect();
    findTab.doDialect();
    BSwingUtilities.setTitleFor(this, contentTab, BDialect.getString(this, "contenttab"));
    BSwingUtilities.setTitleFor(this, indexTab, BDialect.getString(this, "indextab"));
    BSwingUtilities.setTitleFor(this, findTab, BDialect.getString(this, "findtab"));
  }
 
 private class onTabChange implements ChangeListener {
    public void stateChanged(ChangeEvent e) {
    Debug.doPrintln("State has changed in tabbed pane...");
    // Passes the newly selected tab panel so the manager can adjust its display for that tab.
    JComponent currentTab = (JComponent)getSelectedComponent();
    helpManager.validateDisplay(currentTab);

    }
  }


}
