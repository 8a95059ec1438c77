/*
 * Base for background tasks that report progress to the application's progress view and announce
 * the outcome in a dialog. construct obtains a progress listener named after the task label,
 * routes the worker's progress calls through ProgressDelegator, and then runs doWork. finished
 * reads that result, shows a success or error dialog, and releases the listener. Subclasses supply
 * the work, the label and the dialog parent.
 */
package com.id.shared.gui.progress;

import com.id.shared.BStringList;
import com.id.shared.app.progress.DelayableProgressAdapter;
import com.id.shared.app.progress.ProgressListener;
import com.id.shared.app.progress.ProgressManager;
import com.id.shared.gui.SwingWorker;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.dialog.ResizeableJOptionPane;

import java.awt.Component;

/**
 * Worker that reports its progress to the central progress view and shows
 * the result of the work in a dialog when finished.
 * <p>
 * {@link #doWork()} returns the list of error messages: an empty list means
 * success, <code>null</code> means that the process ended abnormally.
 */
public abstract class AbstractGUIWorker extends SwingWorker<BStringList> {
    /**
     * One delegator per worker; its target listener is set in construct and released in finished.
     */
    private final ProgressDelegator pd = new ProgressDelegator();

    protected abstract BStringList doWork();

    public abstract String getTaskLabel();

    protected abstract Component getParentComponent();

    @Override
    public void finished() {
        // A null result is replaced by a fixed explanatory message list, which is non-empty and so
        // leads to the error dialog below.
        BStringList msgList = get();
        if (msgList == null) {
            msgList = new BStringList();
            msgList.addSecure("Der " + getTaskLabel() + "-Prozess wurde unsauber beendet!");
            msgList.addSecure("  Ursache dafür ist in der Regel ein schwerer Fehler während eines");
            msgList.addSecure("  Datenbankzugriffs oder während des Prozess-Handlings.");
            msgList.addSecure("Bitte den Kommandozeilen-Output überprüfen!");
            updateProgressListener("error");
        }
        if (msgList.getCount() < 1) {
            updateProgressListener("ready");
            ResizeableJOptionPane.showMessageDialog(getParentComponent(),
                    getTaskLabel() + " erfolgreich abgeschlossen");
        } else {
            ResizeableJOptionPane.showDetailedErrorDialog(getParentComponent(), getTaskLabel()
                    + " NICHT erfolgreich abgeschlossen!", msgList);
        }

        // Reached on both the success and the error path.
        ProgressManager.getInstance()
                .releaseProgressListener(pd.getProgressListener());
    }

    @Override
    public final BStringList construct() {

        // The listener is attached before doWork runs, so progress reported from the first step
        // reaches the view.
        pd.setProgressListener(ProgressManager.getInstance().newProgressListener(
                getTaskLabel(), this));
        setProgressListener(pd);

        return doWork();
    }

    /**
     * Keeps its own range and last message, and mirrors them to the real listener once one is set;
     * calls made before that only update local state.
     */
    private static class ProgressDelegator extends DelayableProgressAdapter {
        private ProgressListener pl = null;
        private final StringBuilder progressMessage;
        private String lastMessage = null;

        public ProgressDelegator() {
            this.progressMessage = new StringBuilder();
        }

        @Override
        public void setMessage(String message) {
            // Remembered so that delayedSetProgress can prefix the progress text with the current
            // step.
            super.setMessage(message);
            lastMessage = message;

            if (pl == null) {
                return;
            }

            pl.setMessage(message);

            message = getLocalizedMessage(message);

            pl.setMessage(message);
        }

        /**
         * Builds the status line from the last message and the counts. For example, with max 0,
         * progress 30 and a last message Import that has no dialect entry, the text is Import: 30
         * done ...; with a positive max it adds the max, the percentage and the estimated time.
         */
        @Override
        protected void delayedSetProgress(int progress) {
            if (pl == null) {
                return;
            }

            progressMessage.setLength(0);

            String message = lastMessage;
            message = getLocalizedMessage(message);
            progressMessage.append(message).append(": ");

            progressMessage.append(progress);

            if (getProgressMax() > 0) {
                progressMessage.append("/")
                        .append(getProgressMax())
                        .append("(").append(getPercentage()).append("%) done")
                        .append(" ...    E.T.A.: ")
                        .append(getETAString());
            } else {
                progressMessage.append(" done ...");
            }

            pl.setProgress(progress);
            pl.setMessage(progressMessage.toString());
        }

        /**
         * Null becomes empty, and blank text is returned unchanged. Otherwise the message is
         * looked up as a key under this class and then under ProgressListener, and a result
         * starting with UV counts as not found.
         */
        private String getLocalizedMessage(String message) {
            if (message == null) {
                return "";
            } else if ((message == null) || message.trim().equals("")) {
                return message;
            }

            String tmp = BDialect.getString(this, message);
            if (tmp.startsWith("UV")) {
                tmp = BDialect.getString(ProgressListener.class, message);
            }
            if (tmp.startsWith("UV")) {
                //if still not found, return message without change.
                return message;
            }

            return tmp;
        }

        /**
         * The super call keeps the adapter's own range, and the value is forwarded only when a
         * listener is attached.
         */
        @Override
        public void setProgressMin(int min) {
            super.setProgressMin(min);
            if (pl != null) {
                pl.setProgressMin(min);
            }
        }

        @Override
        public void setProgressMax(int max) {
            super.setProgressMax(max);
            if (pl != null) {
                pl.setProgressMax(max);
            }
        }

        protected ProgressListener getProgressListener() {
            return pl;
        }

        protected void setProgressListener(ProgressListener pl) {
            this.pl = pl;
        }
    }
}
