/*
 * Panel that stacks one ProgressPanelItem per task vertically in a GridBagLayout, each spanning
 * the full width. A filler panel with vertical weight is kept as the last component, so it takes
 * the spare height and the items stay at the top.
 */
package com.id.shared.gui.progress;

import com.id.shared.app.progress.ProgressListener;
import com.id.shared.app.progress.ProgressView;
import com.id.shared.app.progress.Progressor;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

public class ProgressPanel extends JPanel implements ProgressView {

  private ArrayList progressListeners = new ArrayList();
  private GridBagLayout gb;
  private JPanel filler = new JPanel();

  public ProgressPanel() {
    filler.setBackground(Color.WHITE);
    
    gb = new GridBagLayout();
    setLayout(gb);

    addFiller();
  }
  
  private void removeFiller() {
    remove(filler);
  }
  
  /**
   * The filler gets weight 1 in both directions and BOTH fill, whereas items fill only
   * horizontally.
   */
  private void addFiller() {
    GridBagConstraints gbcons = new GridBagConstraints();
    gbcons.gridx = GridBagConstraints.RELATIVE;
    gbcons.gridy = GridBagConstraints.RELATIVE;
    gbcons.fill = GridBagConstraints.BOTH;
    gbcons.weightx = 1.0;
    gbcons.weighty = 1.0;
    gbcons.anchor = GridBagConstraints.CENTER;
    gbcons.gridwidth = GridBagConstraints.REMAINDER;

    gb.setConstraints(filler, gbcons);

    add(filler);
  }

  public ProgressListener newProgressListener(String taskName, Progressor prog) {
    ProgressPanelItem result = new ProgressPanelItem(prog);
    result.setTaskText(taskName);

    progressListeners.add(result);
    // The filler is removed and re-added around the new item, so it stays below all the items.
    removeFiller();

    GridBagConstraints gbcons = new GridBagConstraints();
    gbcons.gridx = GridBagConstraints.RELATIVE;
    gbcons.gridy = GridBagConstraints.RELATIVE;
    gbcons.fill = GridBagConstraints.HORIZONTAL;
    gbcons.weightx = 1.0;
    gbcons.anchor = GridBagConstraints.NORTH;
    gbcons.gridwidth = GridBagConstraints.REMAINDER;

    gb.setConstraints(result, gbcons);

    add(result);

    addFiller();

    return result;
  }

  /**
   * Returns false and changes nothing when the listener is not in this panel's list.
   */
  public boolean releaseProgressListener(ProgressListener pl) {
    if (progressListeners.remove(pl) == true) {
      remove((ProgressPanelItem) pl);
      return true;
    }
    return false;
  }

  public void clearInactiveTasks() {
    // The iterator's remove lets the list shrink during the loop; items that are still active are
    // kept.
    for (Iterator iter = progressListeners.iterator(); iter.hasNext();) {
      ProgressPanelItem ppi = (ProgressPanelItem) iter.next();
      if (ppi.isActive()) {
        continue;
      }
      iter.remove();
      remove(ppi);
    }

    doLayout();
    validate();
    repaint();
  }
}
