/*
 * Boots the desktop and runs a DefaultProgressor on a worker thread, with a listener from
 * ProgressManager. It then finds the task's item in the main frame's progress view and waits for
 * the item's bar to move. Next it clicks the item's button, and checks that the task ends early
 * and that the item shows the "aborted" text. Swing lookups and clicks go through onEdt, and
 * waitFor polls for conditions.
 */
package com.id.shared.gui.progress;

import static com.id.shared.gui.BootedDesktop.*;
import static org.junit.jupiter.api.Assertions.*;

import com.id.shared.app.progress.DefaultProgressor;
import com.id.shared.app.progress.ProgressListener;
import com.id.shared.app.progress.ProgressManager;
import com.id.shared.gui.dialect.BDialect;
import com.id.shared.gui.misc.View;
import com.id.shared.gui.windowmanager.BWindowManager;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

/**
 * A running Progressor shows in the progress panel, and the panel's stop button stops it.
 */
class ProgressGUITest
{
	@Test
	void progressPanelShowsARunningTaskAndStopsIt() throws Exception
	{
		start();
		DefaultProgressor<ProgressListener> task = new DefaultProgressor<ProgressListener>()
		{
			@Override
			public void start() throws Exception
			{
				// 1000 steps at 20 ms each is about 20 s, so the task is still running when the
				// stop button is clicked.
				setProgressListenersMax(1000);
				updateProgressListener("working");
				// isAborted is checked before every step, so a stop ends the loop after at most
				// one more sleep.
				for (int i = 1; i <= 1000 && !isAborted(); i++)
				{
					updateProgressListener(i);
					Thread.sleep(20);
				}
				updateProgressListener(isAborted() ? "aborted" : "ready");
			}
		};
		// The listener is created on the EDT, because creating it builds the panel item.
		task.setProgressListener(onEdt(() -> ProgressManager.getInstance().newProgressListener("Test task", task)));
		Thread worker = new Thread(() -> {
			try
			{
				task.start();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		worker.start();

		String title = BDialect.getString(ProgressGUI.class, "progress");
		// Picks the View titled with the dialect's "progress" text, then the item that holds
		// exactly one "Test task" label. get() throws if there is no such item.
		ProgressPanelItem item = onEdt(() -> find(BWindowManager.getMainFrame().getContentPane(), View.class,
				v -> v.getTitle().equals(title)).stream()
				.flatMap(v -> find(v, ProgressPanelItem.class, i -> find(i, JLabel.class,
						l -> "Test task".equals(l.getText())).size() == 1).stream())
				.findFirst().get());
		JProgressBar bar = find(item, JProgressBar.class, b -> true).get(0);
		// A value above zero means at least one step has been reported.
		waitFor(() -> bar.getValue() > 0 && item.isShowing(), "the task's progress shown");
		assertTrue(onEdt(() -> find(item, JLabel.class,
				l -> l.getText().equals(BDialect.getString(ProgressPanelItem.class, "working"))).size() == 1));

		// The item's first JButton is taken as the stop button.
		onEdt(() -> find(item, JButton.class, b -> true).get(0).doClick());
		worker.join(5000);
		assertFalse(worker.isAlive(), "the task stopped");
		// A value below 1000 shows that the loop left before its last step.
		assertTrue(bar.getValue() < 1000);
		waitFor(() -> !item.isActive() && find(item, JLabel.class,
				l -> l.getText().equals(BDialect.getString(ProgressPanelItem.class, "aborted"))).size() == 1,
				"the task shown as aborted");
	}
}
