/*
 * Shows one page at a time from an ordered list of components, in the centre of a BorderLayout.
 * addPage only registers a page. setPage and setPageIndex go through showPage, which takes the
 * current page out of the container, hides it, and then adds and shows the target.
 */
package com.id.shared.gui.misc;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class Notebook extends JPanel {

  protected Vector pages = new Vector();
  /**
   * -1 means no page has been shown yet, so getPage() returns null.
   */
  protected int pageIndex = -1;
  protected BorderLayout layout = new BorderLayout();

  public Notebook() {
    setLayout(layout);
  }

  public void setPageIndex( int index ) {
    showPage(pageIndex, index, false);
  }

  public void setPageIndex( int index, boolean focus ) {
    showPage(pageIndex, index, focus);
  }

  public void setPage( JComponent page ) {
    // A page never added gives index -1, which showPage treats as out of range, so no new page is
    // shown.
    showPage(pageIndex, getPageIndex(page), false);
  }

  public void setPage( JComponent page, boolean focus ) {
    showPage(pageIndex, getPageIndex(page), focus);
  }

  public int getPageIndex() {
    return pageIndex;
  }

  public JComponent getPage() {
    return getPage(pageIndex);
  }

  protected void showPage( int fromIndex, int toIndex, boolean focus ) {
    JComponent from = getPage(fromIndex);
    if( from != null ) {
      remove(from);
      from.setVisible(false);
    }
    // Only a valid target updates pageIndex; focus is requested only when asked for.
    if( toIndex > -1 && toIndex < pages.size() ) {
      JComponent to = getPage(toIndex);
      if( to != null ) {
        pageIndex = toIndex;
        add(to, BorderLayout.CENTER);
        to.setVisible(true);
        if( focus )
          to.requestFocus();
        to.revalidate();
      }
    }
    revalidate();
  }

  /**
   * Null is ignored; duplicates are kept, because Vector.add does not check for them.
   */
  public void addPage( JComponent page ) {
    if( page != null )
      pages.add(page);
  }

  public void removePage( JComponent page ) {
    if( page != null )
      pages.remove(page);
  }

  public void removePage( int index ) {
    if( index > -1 && index < pages.size() )
      pages.remove(index);
  }

  /**
   * The parameter shadows the field; any index outside the list, -1 included, gives null.
   */
  public JComponent getPage( int pageIndex ) {
    if( pageIndex > -1 && pageIndex < pages.size() )
      return (JComponent)pages.get(pageIndex);
    return null;
  }

  public int getPageIndex( JComponent page ) {
    return pages.indexOf(page);
  }
}
