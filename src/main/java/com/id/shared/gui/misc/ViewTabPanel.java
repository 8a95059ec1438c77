/*
 * Shows several View panels in one grid cell above a toolbar of toggle buttons, with only one view
 * visible at a time. Two parallel lists keep each view and its button at the same index, and each
 * button's action command holds that index as text. Adding a view creates its button and selects
 * it, a click selects the matching view, and removal renumbers later buttons.
 */
package com.id.shared.gui.misc;

import com.id.shared.gui.utils.ShadowBorder;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class ViewTabPanel extends JPanel implements ActionListener {
  private JToolBar toolBar;
  /**
   * Views in add order, where each index matches the button at that index in buttonList and the
   * number in its action command.
   */
  private ArrayList viewList;
  private ArrayList buttonList;
  /**
   * The view now shown, or null before any view is added or after the active one is removed.
   */
  private View active;
  private GridBagLayout gbl = new GridBagLayout();

  public ViewTabPanel() {
    this.setLayout(gbl);
    toolBar = new JToolBar();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.weightx = 1;
    this.add(toolBar,gbc);
    toolBar.setBorder(null);
    toolBar.setFloatable(false);
    toolBar.setRollover(true);
    toolBar.setFocusable(false);
    toolBar.setPreferredSize(new Dimension(100,20));
    viewList = new ArrayList();
    buttonList = new ArrayList();
    this.setBorder(new ShadowBorder(new Insets(0,0,0,0)));
    active = null;
  }

  @SuppressWarnings("unchecked")
  public void addView(View view) {
    if (!viewList.contains(view)) {
      viewList.add(view);
      view.setTabPanel(this);
      view.setBorder(null);
      JToggleButton pb = new JToggleButton(view.getTitle());
      pb.addActionListener(this);
      // The command is the new view's index, so the third view added gets "2".
      pb.setActionCommand(""+(viewList.size()-1));
      pb.setMargin(new Insets(0,0,0,0));
      Font f = pb.getFont();
      pb.setFont(new Font(f.getName(),Font.PLAIN,(int)(f.getSize()*.9)));
      pb.setFocusable(false);
      toolBar.add(pb);
      buttonList.add(pb);
      pb.setSelected(true);
      view.setDoubleBuffered(false);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.weightx = 1;
      gbc.weighty = 1;
      // Every view shares grid cell 0,0, so visibility alone decides which one is seen.
      this.add(view,gbc);
      selectView(view);
      view.setVisible(true);
    }
  }

  public void removeView(View view) {
    int id = viewList.indexOf(view);
    if (id >= 0) {
      viewList.remove(view);
      toolBar.remove((JToggleButton)buttonList.get(id));
      buttonList.remove(id);
      // Buttons after the removed one shift down, so their commands are rewritten; removing index
      // 1 of three turns the last button's "2" into "1".
      for (int i = id; i < buttonList.size(); i++)
        ((JToggleButton)buttonList.get(i)).setActionCommand(""+i);
      this.remove(view);
      if (view==active) {
        active = null;
        if (viewList.size()>0)
          selectView((View)viewList.get(0));
      }
      this.revalidate();
      this.repaint();
    }
  }

  public void updateTitle(View view) {
    int id = viewList.indexOf(view);
    if (id >= 0) {
      ((JToggleButton)buttonList.get(id)).setText(view.getTitle());
    }
  }

  /**
   * The view must already be in viewList, because its index is used to find its button; the
   * previous active view is hidden and its button cleared first.
   */
  public void selectView(View view) {
    if (active!=null) {
      int id = viewList.indexOf(active);
      ((JToggleButton)buttonList.get(id)).setSelected(false);
      active.setVisible(false);
    }
    active = view;
    active.setVisible(true);
    int id = viewList.indexOf(view);
    ((JToggleButton)buttonList.get(id)).setSelected(true);
  }

  public View getSelectedView() {
    return active;
  }

  public void actionPerformed(ActionEvent ae) {
    try {
      final int id = Integer.parseInt(ae.getActionCommand());
      // Selection runs later on the event dispatch thread, after the click handling has finished.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          selectView((View) viewList.get(id));
          ((View) viewList.get(id)).repaint();
        }
      });
    }
    catch (Exception ex) { ex.printStackTrace(); }
  }
}
