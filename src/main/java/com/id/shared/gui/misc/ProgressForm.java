/*
 * Builds a vertical panel of label and progress bar pairs and has the kernel open it as a
 * resizable, non-closable window by dispatching an event. A second event closes it later. reset
 * and update address a pair by its position in the constructor's order.
 */
package com.id.shared.gui.misc;

import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.windowmanager.event.BAddWindowCE;
import com.id.shared.gui.windowmanager.event.BCloseWindowCE;
import com.id.shared.kernel.BKernel;

import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class ProgressForm {

  private JPanel mainPanel;
  private BKernel kernel;

  private Vector progressMeters;
  private Vector labels;

  /**
   * labels must hold at least anzahlMeter entries, or indexing them throws.
   */
  public ProgressForm( BKernel kernel, int anzahlMeter, String[] labels ) {
    this.kernel = kernel;
    mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

    progressMeters = new Vector();
    this.labels = new Vector();

    for( int i = 0; i < anzahlMeter; i++ ) { // for
      JLabel label = new JLabel(labels[i]);
      label.setHorizontalAlignment(SwingConstants.CENTER);
      this.labels.add(label);
      mainPanel.add(label);

      JProgressBar pm = new JProgressBar();
      progressMeters.add(pm);
      mainPanel.add(pm);
    } // for

    BAddWindowCE ce = new BAddWindowCE(this, mainPanel, new BString(this, "progress"));
    ce.setClosable(false);
    ce.setResizable(true);
    // The window opens at construction time; there is no separate show call.
    kernel.doDispatchEvent(this, ce);
  }

  public void close() {
    // The window is identified by the same mainPanel that was passed when it was opened.
    BCloseWindowCE ce = new BCloseWindowCE(this, mainPanel);
    kernel.doDispatchEvent(this, ce);
  }

  /**
   * Sets only the maximum and leaves the current value alone; a null label keeps the old text, and
   * an index out of range throws from Vector.get.
   */
  public void reset( int index, int maximum, String label ) {
    ((JProgressBar) progressMeters.get(index)).setMaximum(maximum);

    if( label != null ) {
      ((JLabel) labels.get(index)).setText(label);
    }
  }

  /**
   * Sets the bar's value; a null label leaves the text unchanged.
   */
  public void update( int index, int value, String label ) {
    ((JProgressBar) progressMeters.get(index)).setValue(value);

    if( label != null ) {
      ((JLabel) labels.get(index)).setText(label);
    }
  }

}
