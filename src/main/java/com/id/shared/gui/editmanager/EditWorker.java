package com.id.shared.gui.editmanager;

import com.id.shared.BSleep;
import com.id.shared.app.progress.DelayableProgressAdapter;
import com.id.shared.app.progress.ProgressListener;
import com.id.shared.app.util.TextUtils;
import com.id.shared.gui.SwingWorker;
import com.id.shared.gui.dialog.ConstraintModalDialog;
import com.id.shared.gui.misc.GradientPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.text.DefaultCaret;

/**
 * Default implementation of SwingWorker for the Edit Manager. It consists of a progress bar with a
 * progress text element. It puts up a dialog when the process takes longer than a definable amount of time.
 * 
 */
public class EditWorker extends SwingWorker<Runnable> {

  /**
   * Delay in milliseconds before the long-process dialog appears, so 3000 means a run must last
   * over three seconds to show it.
   */
  private static final int DEFAULT_LONG_PROCESS_DURATION = 3000;
  protected final Timer longProcessTimer;
  private Runnable editWorkRunnable = null;
  private ConstraintModalDialog longProcessDialog = null;
  /**
   * Starts true so the first start call goes through. It is set false just before the worker
   * starts and true again at the end of finished().
   */
  private volatile boolean finished = true;
  private volatile boolean silentAbort = false;
  
  protected final JTextArea textArea;
  protected final JProgressBar statusBar;
  protected final DefaultProgressListener defaultProgressListener; 

  public EditWorker(JComponent longProcessDialogOwner) {
    this(longProcessDialogOwner, DEFAULT_LONG_PROCESS_DURATION);
  }

  public EditWorker(final JComponent longProcessDialogOwner, int longProcessDuration) {
    super();
    // The timer shows the dialog only if the work is still running when the delay runs out.
    this.longProcessTimer = new Timer(longProcessDuration, new ActionListener(){
      public void actionPerformed(ActionEvent e) {longProcessInProgress(longProcessDialogOwner);}
    });
    // One-shot timer: finished() reads isRunning() == false as proof that it already fired and
    // showed the dialog.
    this.longProcessTimer.setRepeats(false);
    
    this.textArea = new JTextArea(3, 20);
    
    this.statusBar = new JProgressBar();
    this.defaultProgressListener = new DefaultProgressListener(statusBar, textArea);
    setProgressListener(this.defaultProgressListener);
  }

  public Runnable construct() {
    if (editWorkRunnable != null) {
      // Clears any abort flag left from an earlier run before the new work begins.
      setAborted(false);
      // The timer starts right before the work, so the delay measures only the runnable's own
      // duration.
      longProcessTimer.start();
      editWorkRunnable.run();
      // Returns the runnable that was run; with no runnable set, the result is null and nothing
      // runs.
      return getEditWorkRunnable();
    } else {
      return null;
    }
  }

  public void finished() {
    // a timer that is no longer running has already fired and shown the dialog
    boolean showedLongProcessDialog = !longProcessTimer.isRunning();
    longProcessTimer.stop();
    if (showedLongProcessDialog) {
      longProcessFinished(); // close the dialog
    }
    // Drops the runnable so a finished worker holds no reference to the last job.
    setEditWorkRunnable(null); // release reference
    super.finished();
    // Marked finished only after super.finished(), so a waiting start call cannot begin a new run
    // too early.
    setFinished(true);
    // Clears the text area and progress bar so the next run starts with empty displays.
    defaultProgressListener.resetDisplays();
  }
  
  protected void longProcessInProgress(final JComponent longProcessDialogOwner) {
    // The dialog is built once and reused. textArea and statusBar are added to its panel only on
    // that first call.
    if (longProcessDialog == null) {
      longProcessDialog = createLongProcessDialog(longProcessDialogOwner);
    }
    longProcessDialog.setVisible(true);
    // Moves the caret to the end so the newest message is in view when the dialog opens.
    if (textArea.getDocument() != null) {
      textArea.setCaretPosition(textArea.getDocument().getLength());
    }
  }

  private void longProcessFinished() {
    if (longProcessDialog == null) {
      return;
    }
    longProcessDialog.setVisible(false);
  }

  protected ConstraintModalDialog createLongProcessDialog(JComponent longProcessDialogOwner) {
    // top panel
    JLabel progressHoldLabel = new JLabel("Bitte warten ...");
    GradientPanel topPanel = new GradientPanel(true);
    topPanel.setStartColor(UIManager.getColor("activeCaption"));
    topPanel.setEndColor(UIManager.getColor("inactiveCaption"));
    topPanel.setGradientStyle(5);
    topPanel.add(progressHoldLabel);
    // center panel
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(topPanel, BorderLayout.NORTH);
    panel.add(new JScrollPane(textArea), BorderLayout.CENTER);
    textArea.setFocusable(false);
    textArea.setEditable(false);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    ((DefaultCaret)textArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
    // status bar and progress dialog
    panel.add(statusBar, BorderLayout.SOUTH);
    // create dialog
    return new ConstraintModalDialog(longProcessDialogOwner, panel) {
      // Escape in the dialog aborts the running edit through this worker.
      public void keyPressed(KeyEvent e) {
        if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
          EditWorker.this.abort();
        }
      }
    };
  }
  
  /**
   * Starts a SwingWorker which executes the given Runnable
   * during editing, unless editing is currently in progress.
   * @param editWorkRunnable
   */
  public void start(Runnable editWorkRunnable) {
    start(editWorkRunnable, false);
  }

  /**
   * Second variant.
   * Starts a SwingWorker which executes the given Runnable
   * during editing. If editing is currently in progress and
   * silentAbort is specified, the running edit is aborted
   * (flagged as a silent abort) and the start is retried later.
   * Otherwise the call returns without any action.
   * @param editWorkRunnable
   * @param silentAbort
   */
  public void start(final Runnable editWorkRunnable, final boolean silentAbort) {
    // A start while a run is active is dropped unless silentAbort is set. In that case the current
    // run is aborted and the start is retried.
    if (!isFinished()) {
      if (!silentAbort) {
        return;  // return without any action
      } else {
        // Only a worker that is actually working is aborted. get() blocks until it has ended.
        if (isWorking()) {
          setSilentAbort(true); // flag a silent reason for the abort
          abort();                // signal edit abortion 
          get();                                       // wait for the edit worker to finish
          BSleep.doSleep(250); // short pause
        }
      }
      // Still not finished: the start is posted again via invokeLater and waits 250 ms before each
      // retry, until finished() has run.
      if (!isFinished()) {
        javax.swing.SwingUtilities.invokeLater(new Runnable(){
          public void run() {
            BSleep.doSleep(250); // retry after a short pause
            EditWorker.this.start(editWorkRunnable, silentAbort);
          }
        });
        return;
      }
    }
    // A new run begins with no silent-abort flag, so only the abort asked for above counts as
    // silent.
    setSilentAbort(false); // clear previously set silent abortion
    setEditWorkRunnable(editWorkRunnable);
    // A null runnable starts nothing, and the worker stays finished.
    if (getEditWorkRunnable() == null) {
      return;
    }
    // Set before super.start() so a start call arriving during the run sees it as busy.
    setFinished(false);
    super.start();
  }
  
  /**
   * Not supported, always throws. Use start(Runnable editWorkRunnable) instead!
   */
  public final void start() throws UnsupportedOperationException {
    // Final, so subclasses cannot get round the start(Runnable) entry point.
    throw new UnsupportedOperationException("start without a given runnable is not allowed!");
  }
  
  public ProgressListener getProgressListener() {
    return super.getProgressListener();
  }
  
  public void setProgressListener(ProgressListener progressListener) {
    // Null restores the default listener, so the worker always has a progress listener.
    if (progressListener == null) {
      progressListener = this.defaultProgressListener;
    }
    super.setProgressListener(progressListener);
  }
  
  /**
   * @return the Runnable executed by this worker
   */
  private Runnable getEditWorkRunnable() {
    return editWorkRunnable;
  }

  private void setEditWorkRunnable(Runnable editWorkRunnable) {
    this.editWorkRunnable = editWorkRunnable;
  }

  public synchronized boolean isFinished() {
    return finished;
  }
  
  private synchronized void setFinished(boolean finished) {
    this.finished = finished;
  }
  
  public synchronized boolean isSilentAbort() {
    return this.silentAbort;
  }
  
  private synchronized void setSilentAbort(boolean silentAbort) {
    this.silentAbort = silentAbort;
  }

  static protected class DefaultProgressListener extends DelayableProgressAdapter {

    private final JProgressBar progressBar;
    private final JTextArea textArea;

    public DefaultProgressListener(JProgressBar progressBar, JTextArea textArea) {
      this.progressBar = progressBar;
      this.textArea = textArea;
    }

    protected void delayedSetProgress(int progress) {
      if (progressBar != null) {
        progressBar.setValue(progress);
      }
    }

    public void setMessage(String message) {
      super.setMessage(message);
      String lmessage = localizeMessage(message);
      if (textArea != null) {
        // Messages are separated by a newline, and the first one gets no leading blank line.
        if (!TextUtils.isEmpty(textArea.getText())) {
          textArea.append("\n");
        }
        textArea.append(lmessage);
      } else if (progressBar != null) {
        progressBar.setString(lmessage);
      }
    }

    public void setProgressMin(int min) {
      super.setProgressMin(min);
      if (progressBar != null) {
        progressBar.setMinimum(min);
        // An empty range (min == max, e.g. 0..0 after a reset) is shown as indeterminate.
        progressBar.setIndeterminate(progressBar.getMinimum() == progressBar.getMaximum());
      }
    }

    public void setProgressMax(int max) {
      super.setProgressMax(max);
      if (progressBar != null) {
        progressBar.setMaximum(max);
        progressBar.setIndeterminate(progressBar.getMinimum() == progressBar.getMaximum());
      }
    }

    /**
     * Resets to 0..0 and indeterminate, the same state the min/max setters give for an empty
     * range.
     */
    protected void resetDisplays() {
      if (progressBar != null) {
        progressBar.setValue(0);
        progressBar.setMinimum(0);
        progressBar.setMaximum(0);
        progressBar.setIndeterminate(true);
      }
      if (textArea != null) {
        textArea.setText("");
      }
    }
  }
}
