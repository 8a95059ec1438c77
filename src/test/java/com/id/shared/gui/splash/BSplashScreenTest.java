package com.id.shared.gui.splash;

import static org.junit.jupiter.api.Assertions.*;

import com.id.shared.BStringList;
import com.id.shared.gui.BootedDesktop;

import java.awt.Window;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.JWindow;

import org.junit.jupiter.api.Test;

/**
 * The start loads the plugins of modules.conf while the splash screen counts them, and the
 * splash goes when the program boots.
 */
class BSplashScreenTest
{
	@Test
	void splashCountsTheLoadedModulesAndClosesOnBoot() throws Exception
	{
		BootedDesktop.start();
		BStringList lines = new BStringList();
		lines.loadFromFile("modules.conf");

		JProgressBar bar = null;
		for (Window w : Window.getWindows())
			if (w instanceof JWindow)
			{
				List<JProgressBar> bars = BootedDesktop.find((JWindow) w, JProgressBar.class, b -> true);
				if (!bars.isEmpty())
					bar = bars.get(0);
			}
		assertNotNull(bar, "the splash screen's progress bar");
		JProgressBar progress = bar;
		assertEquals(lines.getCount(), progress.getMaximum());
		// the position of the last module's line
		BootedDesktop.waitFor(() -> progress.getValue() == lines.getCount() - 1, "the last module's position");
		BootedDesktop.waitFor(() -> !progress.isShowing(), "the splash screen to close");
	}
}
