/*
 * Plugin that installs itself as the ProgressManager's view during setup and shows running tasks
 * in a ProgressPanel inside a View. The panel and the view are built lazily on the first listener
 * request; later requests only restore and select the existing view. Creating, releasing and
 * clearing listeners are all delegated to the panel.
 */
package com.id.shared.gui.progress;

import com.id.shared.BStringList;
import com.id.shared.DuplicateStringException;
import com.id.shared.app.progress.ProgressListener;
import com.id.shared.app.progress.ProgressManager;
import com.id.shared.app.progress.ProgressView;
import com.id.shared.app.progress.Progressor;
import com.id.shared.gui.dialect.BString;
import com.id.shared.gui.misc.View;
import com.id.shared.gui.utils.ExtendedAction;
import com.id.shared.gui.utils.GUIBuilder;
import com.id.shared.gui.utils.GUIUtils;
import com.id.shared.gui.windowmanager.event.BAddPanelCE;
import com.id.shared.gui.windowmanager.event.BRestorePanelCE;
import com.id.shared.gui.windowmanager.event.BSelectPanelCE;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JScrollPane;

/**
 * Central progress component.
 * 
 * Registers itself as the <code>ProgressView</code> of the application and
 * shows the running tasks in a progress panel. New progress listeners are
 * created with <code>newProgressListener(taskName, Progressor)</code> and
 * should be released when the task is done.
 */
public class ProgressGUI extends BPlugin implements ProgressView {

  private final static String COM_ID_SHARED_GUI_WINDOWMANAGER_BWINDOW_MANAGER = "com.id.shared.gui.windowmanager.BWindowManager";
  private final static String COM_ID_SHARED_IMAGES_PROGRESSBAR_OBJ_GIF = "/com/id/shared/images/progressbar_obj.gif";
  private final static String COM_ID_SHARED_IMAGES_CLEAR_CO_GIF = "/com/id/shared/images/clear_co.gif";

  /**
   * Holds the most recently constructed instance, set in the constructor.
   */
  private static ProgressGUI current=null;

  private ProgressPanel mainPanel;

  /**
   * Guards the one-time creation of mainPanel and view.
   */
  private boolean added = false;

  private View view;

  public ProgressGUI() {
    current = this;
  }

  public static ProgressGUI current() {
    return(current);
  }

  public BStringList getDependancies() {
    BStringList out=new BStringList();
    try {
      out.add(COM_ID_SHARED_GUI_WINDOWMANAGER_BWINDOW_MANAGER);
    }
    catch (DuplicateStringException e) {
      //ignore
    }
    return(out);
  }

  public void onBCommandEvent(Object source, BCommandEvent event) {
  }

  public void setup(BStringList args) {
    ProgressManager.getInstance().setProgressView(this);
  }

  /**
   * After the first call, only the restore and select events are sent, both for the existing view.
   */
  public void showWindow() {
    if (added == false) {
      mainPanel = new ProgressPanel();
      Icon tabIcon = GUIBuilder.getIcon(COM_ID_SHARED_IMAGES_PROGRESSBAR_OBJ_GIF);

      view = new View(tabIcon, new BString(this,
              "progress").toString());
      view.setContent(new JScrollPane(mainPanel));

      // Toolbar button on the view that removes tasks that are no longer active.
      view.getToolBar().add(GUIBuilder.createToolButton(new ExtendedAction("", COM_ID_SHARED_IMAGES_CLEAR_CO_GIF, GUIUtils.i18n(this, "clearinactivetasks")) {
        @Override
        public void actionPerformed(ActionEvent ae) {
          ProgressGUI.this.clearInactiveTasks();
        }
      }));

      dispatchEvent(new BAddPanelCE(this, view, new BString(this, "progress"), 1, false));

      added = true;
    }

    dispatchEvent(new BRestorePanelCE(this, 1));

    dispatchEvent(new BSelectPanelCE(this, view, 1));
  }

  /**
   * showWindow runs first so that mainPanel exists before the listener is created.
   */
  public ProgressListener newProgressListener(String taskName, Progressor pr) {
    showWindow();
    return mainPanel.newProgressListener(taskName, pr);
  }

  /**
   * mainPanel is created only in showWindow, so this method and clearInactiveTasks need an earlier
   * newProgressListener or showWindow call.
   */
  public boolean releaseProgressListener(ProgressListener pl) {
    return mainPanel.releaseProgressListener(pl);
  }

  public void clearInactiveTasks() {
    mainPanel.clearInactiveTasks();
  }
}
