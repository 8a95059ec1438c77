package com.id.shared.gui.help;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Wraps a DefaultTreeModel whose root node carries the given name.
 */
public class BHelpTreeModel {

  DefaultTreeModel treeModel;
  DefaultMutableTreeNode rootNode;
  
  public BHelpTreeModel(String name) {
    rootNode = new DefaultMutableTreeNode(name);

    treeModel = new DefaultTreeModel(rootNode);
  }
  
  public DefaultMutableTreeNode addBranch(DefaultMutableTreeNode branch, String name) {
  //adds a branch under the given node, or under root when none is given
    return addObject(branch, (Object)name);
  }
  
  public void addHelpItem(DefaultMutableTreeNode parent, BHelpItem item) {
   //appends a help page as the last child of the parent node
   addObject( parent, (Object)item);
  }
  
  /**
   * A null parent means the root node.
   */
  private DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child) {
    //adds the object as a child of the branch
    DefaultMutableTreeNode childNode = 
      new DefaultMutableTreeNode(child);
      
    if (parent == null) {
      parent = rootNode;
    }
    
    // Inserting through the model notifies its listeners, so a tree showing it updates; index
    // getChildCount() appends as last child.
    treeModel.insertNodeInto(childNode, parent, parent.getChildCount());
    
    return childNode;
  }

  public DefaultTreeModel getModel() {
    return treeModel;
  }
  
  public DefaultMutableTreeNode getRoot() {
    return rootNode;
  }
}
