/*
 * Shows an editor panel's progress reports and edited state on a JProgressBar's painted string and
 * value, and enables a save action once content is edited. Progress calls change the bar's range
 * and value directly, while message and edited updates are posted to the Swing event thread. The
 * edited suffix lives in a volatile field that localizeMessage appends until clearEditedState
 * empties it. Sending the "edited" status as a message, or passing a null event, has the same
 * effect as an Edited=true property change.
 */
package com.id.shared.gui.editmanager;

import com.id.shared.app.progress.ProgressAdapter;
import com.id.shared.gui.dialect.BDialect;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

class EditorPanelProgressObserver extends ProgressAdapter implements PropertyChangeListener {

  private final JProgressBar statusBar;
  private final Action saveAction;
  private volatile String editedMessage = "";

  /**
   * @param progressBar a JProgressBar reference
   * @param saveAction an Action reference
   */
  public EditorPanelProgressObserver(JProgressBar progressBar, Action saveAction) throws IllegalArgumentException {
    super();
    // Fails before any field is set; saveAction, in contrast, may be null and is checked wherever
    // it is used.
    if (progressBar == null) throw new IllegalArgumentException("no status bar given!");
    this.saveAction = saveAction;
    this.statusBar = progressBar;
    this.statusBar.setStringPainted(true);
    this.statusBar.setMinimum(0);
    // A 0..1 range gives a minimal bar until a real maximum is reported.
    this.statusBar.setMaximum(1);
    setMessage("ready");
  }

  /* (non-Javadoc)
   * @see com.id.shared.app.progress.ProgressAdapter#setProgressMax(int)
   */
  public void setProgressMax(int max) {
    super.setProgressMax(max);
    this.statusBar.setMaximum(max);
    // Determinate mode is switched on only when the maximum is above the minimum and at least 3,
    // so with a maximum of 2 the bar keeps its current mode.
    if (max > this.statusBar.getMinimum() && max > 2) {  // don't show useless progress bars!
      SwingUtilities.invokeLater(new Runnable(){  // update on the EDT
        public void run(){
          EditorPanelProgressObserver.this.statusBar.setIndeterminate(false);
        }
      });
    }
  }

  /* (non-Javadoc)
   * @see com.id.shared.app.progress.ProgressAdapter#setProgressMin(int)
   */
  public void setProgressMin(int min) {
    super.setProgressMin(min);
    this.statusBar.setMinimum(min);
  }

  /* (non-Javadoc)
   * @see com.id.shared.app.progress.ProgressAdapter#setProgress(int)
   */
  public void setProgress(int progress) {
    super.setProgress(progress);
    // Raising the maximum keeps the value inside the range; for example, with maximum 1 and
    // progress 5 the maximum becomes 5, and the bar turns determinate if the minimum is below 5.
    if (this.statusBar.getMaximum() <= progress) {
      setProgressMax(progress);
    }
    this.statusBar.setValue(progress);
  }

  /* (non-Javadoc)
   * @see com.id.shared.app.progress.ProgressAdapter#setMessage(java.lang.String)
   */
  public void setMessage(final String message) {
    // The edited status is routed to propertyChange(null) and is never stored as the current
    // message.
    if (EditorPanel.STATUS_EDITED.equals(message)) {
      propertyChange(null);
      return;
    }
    super.setMessage(message);
    if (message == null) return;
    // Computed on the calling thread, so the posted task shows the text as it was at this call.
    final String displayMessage = getLocalizedMessage();
    SwingUtilities.invokeLater(new Runnable(){
      public void run() {
        EditorPanelProgressObserver.this.statusBar.setString(displayMessage);
        if (message.equals("initialising")) {
          EditorPanelProgressObserver.this.statusBar.setIndeterminate(true);
        } else if (message.equals("ready")) {
          // "ready" first resets the bar to 0 of 1 in determinate mode, then shows the final text.
          preEndFeedback();
          postEndFeedback(displayMessage);
        } else if (message.equals("error")) {
        }
      }
    });
  }

  /* (non-Javadoc)
   * @see com.id.shared.app.progress.ProgressAdapter#localizeMessage(java.lang.String)
   */
  protected String localizeMessage(String message) {
    StringBuilder sb = new StringBuilder(super.localizeMessage(message));
    sb.append(editedMessage);
    // getMessage holds the message just stored, so every message except "ready" gets a trailing "
    // ...".
    if (!"ready".equals(getMessage())) {
      sb.append(" ...");
    }
    return sb.toString();
  }

  /**
   * Clears the "edited" state from the message in the progress bar and
   * disables the save action, if one was given.
   */
  public void clearEditedState() {
    editedMessage = "";
    // Re-sending the current message rebuilds the displayed text without the edited suffix.
    setMessage(getMessage());
    if (saveAction != null) saveAction.setEnabled(false);
  }
  
  private void preEndFeedback() {
    setProgress(0);
    setProgressMax(1);
    statusBar.setIndeterminate(false);
  }
  
  private void postEndFeedback(String displayMessage) {
    statusBar.setString(displayMessage);
  }
  
  /*(non-Javadoc)
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  public void propertyChange(PropertyChangeEvent pce) {
    // a null event marks the content as edited
    boolean edited = false;
    if (pce != null) {
      // Other properties and non-Boolean values are ignored; a false value changes nothing, so the
      // edited state stays until clearEditedState.
      if (!EditorPanel.PROPERTY_EDITED.equals(pce.getPropertyName())) return;
      Object value = pce.getNewValue();
      if (!(value instanceof Boolean)) return;
      edited = (Boolean) value;
    } else {
      edited = true;
    }
    if (edited) {
      editedMessage = " (" + BDialect.getString(this, EditorPanel.STATUS_EDITED) + ")";
      SwingUtilities.invokeLater(new Runnable(){
        public void run() {
          if (saveAction != null) EditorPanelProgressObserver.this.saveAction.setEnabled(true);
          EditorPanelProgressObserver.this.statusBar.setString(getLocalizedMessage());
        }
      });
    }
  }
}
