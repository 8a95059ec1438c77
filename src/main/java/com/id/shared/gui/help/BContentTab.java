/*
 * Shows the help model of a BHelpManager as a JTree with its own leaf, open and closed icons,
 * under a label. Leaf choices are turned into classpath resource URLs. A selection change reports
 * the leaf's URL, or null for a branch, to the manager through setCurrentUrl. A double click on a
 * leaf, or Enter on the selected leaf, resolves the URL again and calls jumpToPage. All three
 * handlers write the shared url field, which getUrl and isItemSelected read.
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

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The contents tab within the help API; shows the help items
 * as a tree and jumps to the page of a chosen leaf.
 */

public class BContentTab  extends JPanel {

    //instance variables
    BHelpManager helpManager;
    /**
     * The text is fetched when the field is initialized; doDialect sets it again from the same
     * key.
     */
    JLabel searchLabel = new JLabel(BDialect.getString(this, "contentsearch"));
    DefaultTreeCellRenderer cellRenderer;
    JTree helpTree;
    JScrollPane scrollingContentTree;
    /**
     * Null until a leaf is chosen. It is set back to null when a branch is selected, or when a
     * leaf's resource path does not resolve.
     */
    URL url;      //url of the selected leaf
    URL itemUrl;
    URL openUrl;
    URL closedUrl;

    public BContentTab(BHelpManager helpManager) {
        this.setSize(400, 500);
        this.helpManager = helpManager;
        // Hands this tab to the manager first, before the tree and its listeners are created.
        this.helpManager.setTabRef(this);

        //create the renderer, and set the cellrenderer
        cellRenderer = new DefaultTreeCellRenderer();

        //create icon objects out of the images
        ImageIcon itemIcon = BSwingUtilities.getImage(this, "/com/id/shared/images/item.gif");
        // Leaves get the item icon, and expanded and collapsed branches get the open and closed
        // icons.
        ImageIcon openIcon = BSwingUtilities.getImage(this, "/com/id/shared/images/open.gif");
        ImageIcon closedIcon = BSwingUtilities.getImage(this, "/com/id/shared/images/closed.gif");

        cellRenderer.setLeafIcon(itemIcon);
        cellRenderer.setOpenIcon(openIcon);
        cellRenderer.setClosedIcon(closedIcon);

        //instantiate the tree with the model
        helpTree = new JTree(this.helpManager.getModel());

        //add listeners
        helpTree.addMouseListener(new onMouseClicks());
        // Selection only updates the current URL; opening a page needs a double click or Enter.
        helpTree.addTreeSelectionListener(new onTreeSelection());
        // WHEN_FOCUSED means Enter acts only while the tree itself has keyboard focus.
        helpTree.registerKeyboardAction(new onEnterPressed(),
                                        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), WHEN_FOCUSED);

        helpTree.setCellRenderer(cellRenderer);
        scrollingContentTree = new JScrollPane(helpTree);

        //add the components to the tab
        this.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        BHelpUtil.setConst(gc, 0, 0, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE);
        add(searchLabel, gc);

        BHelpUtil.setConst(gc, 0, 1, 1, 10, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
        add(scrollingContentTree, gc);
    }

    public void doDialect() {
        BSwingUtilities.setJLabelText(searchLabel, BDialect.getString(this, "contentsearch"));
    }
    //get the url of the selected leaf.
    public URL getUrl() {
      return this.url;
    }

    /**
     * True whenever url is set, so a leaf whose resource could not be found reads as not selected.
     */
    public boolean isItemSelected() {
      boolean isSelected;

      Debug.doPrintln("url is : "+ this.url);

      if(url == null)
        isSelected = false;
      else
        isSelected = true;

      return isSelected;
    }

    //Listener class to process path events
    public class onTreeSelection implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent event) {
            //get the path of the selected tree node
            TreePath p;
            DefaultMutableTreeNode node;
            BHelpItem item;

            // The new lead path is null when the selection is cleared. In that case url and the
            // manager both keep their previous values.
            p = event.getNewLeadSelectionPath();

            if (p != null) {
                //get node from the path
                node = (DefaultMutableTreeNode) p.getLastPathComponent();

                if (node != null) {
                    //extract item
                    if (node.isLeaf()) {
                        // Leaf user objects are cast to BHelpItem; any other type fails with a
                        // ClassCastException.
                        item = (BHelpItem) node.getUserObject();
                        Debug.doPrintln("\n\nLeaf chosen : " + item);

                        //resolve the item's path
                        url = getClass().getResource(item.getAbs());

                        if (url == null)
                            Debug.doPrintln("Couldn't get " + item.getItemName() +
                               "'s absolute path.");

                    } else {
                      // Selecting a branch clears url, so the manager is told there is no page.
                      url = null;
                    }

                    // Runs for leaves and branches alike, including when url is null.
                    helpManager.setCurrentUrl(url);
                }
            }
        }
    }

    private class onMouseClicks extends MouseAdapter {
         //jumps to the page of a double clicked leaf
         public void mouseClicked(MouseEvent event) {
              DefaultMutableTreeNode node;
              BHelpItem item;
              TreePath p;

              //Look for double clicks
              if (event.getClickCount() == 2) {
                  Debug.doPrintln("Two mouse clicks have been registered.");
                  // getPathForLocation returns null when the click misses every row, so double
                  // clicks on empty space do nothing.
                  p = helpTree.getPathForLocation(event.getX(), event.getY());

                  if (p != null) {
                      node = (DefaultMutableTreeNode) p.getLastPathComponent();

                      if (node != null) {
                          //extract the item
                          if (node.isLeaf()) {
                              item = (BHelpItem) node.getUserObject();
                              url = getClass().getResource(item.getAbs());

                              if (url == null)
                                  Debug.doPrintln("Couldn't get " +
                                                 item.getItemName() + "'s absolute path.");

                              // jumpToPage is called even when the URL is null; the log line is
                              // the only notice of the failed lookup.
                              helpManager.jumpToPage(url);
                          }
                      }
                  }
              }
          }
    }

   private class onEnterPressed implements ActionListener {
         //jumps to the page of the selected leaf when enter is pressed
         public void actionPerformed(ActionEvent event) {
             DefaultMutableTreeNode node;
             BHelpItem item;
             TreePath p;

                 Debug.doPrintln("Two mouse clicks have been registered.");
                 // Uses the tree's current selection rather than a mouse position, so Enter works
                 // on whatever node keyboard navigation left selected.
                 p = helpTree.getSelectionPath();

                 if (p != null) {
                     node = (DefaultMutableTreeNode) p.getLastPathComponent();

                     if (node != null) {
                         //extract the item
                         if (node.isLeaf()) {
                             item = (BHelpItem) node.getUserObject();
                             url = getClass().getResource(item.getAbs());

                             if (url == null)
                                 Debug.doPrintln("Couldn't get " +
                                                 item.getItemName() + "'s absolute path.");

                             // As with double clicks, the page jump happens even when the resource
                             // lookup returned null.
                             helpManager.jumpToPage(url);
                         }
                     }
                 }
             }
    }
}
