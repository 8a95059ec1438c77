/*
 * Shows a borderless splash window with an image above a progress bar while the application
 * starts, and drives it from kernel command events. setup picks the image, lays out and centres
 * the window, and waits until it is visible on the Swing event thread. Later, a SplashInfoCE event
 * adjusts the bar's maximum and value. A BBootCE event hides and disposes the window and
 * unregisters the plugin, so it receives no further events.
 */
package com.id.shared.gui.splash;

import com.id.shared.BStringList;
import com.id.shared.gui.splash.event.SplashInfoCE;
import com.id.shared.gui.utils.IconFactory;
import com.id.shared.gui.windowmanager.bwt.BSwingUtilities;
import com.id.shared.kernel.BCommandEvent;
import com.id.shared.kernel.BPlugin;
import com.id.shared.kernel.event.BBootCE;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BSplashScreen extends BPlugin {
	private final static String splashImageLocation = "/com/id/shared/images/";
	private final static String splashImageFile = "splash_neu.jpg";

	private final JProgressBar info = new JProgressBar();
	private final JWindow frame = new JWindow();

	@Override
	public void setup(BStringList parameters) {
		Logger l = LoggerFactory.getLogger(getClass());
		String splashImage = "";
		// The second parameter names the image only when there are exactly two parameters; any
		// other count, including one or three, falls back to the default file in the same folder.
		if (parameters.getCount() == 2) {
			splashImage = splashImageLocation + parameters.get(1);
		} else {
			splashImage = splashImageLocation + splashImageFile;
		}
		l.debug("loading " + splashImage);
		Icon splash = IconFactory.getInstance(splashImage);
		Container c = frame.getContentPane();
		c.setLayout(new BorderLayout());
		c.add(new JLabel(splash), BorderLayout.NORTH);
		c.add(info, BorderLayout.SOUTH);
		// extra height leaves room for the progress bar below the image
		frame.setSize(splash.getIconWidth(), splash.getIconHeight() + 14);

		Point p = BSwingUtilities.getCenteredLocation(null, frame);
		frame.setLocation(p);
		try {
			// invokeAndWait blocks setup until the window is visible on the event thread; an
			// interruption or a failure there is only logged, so setup still returns normally.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					frame.setVisible(true);
				}
			});
		} catch (Exception e) { // NOPMD Robustness top level fault tolerance
			l.warn("Error showing splash screen", e);
		}
	}

	@Override
	public void onBCommandEvent(Object source, BCommandEvent ce) {
		// control splashscreen by events (type<B..Event>)
		if (ce instanceof BBootCE) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					frame.setVisible(false);
					frame.dispose();
				}
			});
			// Unregistering takes place right away on the calling thread, while the hide and
			// dispose run later on the event thread.
			getKernel().doUnRegister(this);
		} else if (ce instanceof SplashInfoCE) {
			// The maximum changes only for a positive value that differs from the current one, so
			// a zero or negative maximum in the event leaves the bar as it is.
			if ((((SplashInfoCE) ce).getMax() > 0)&& (info.getMaximum() != ((SplashInfoCE) ce).getMax())) {
				info.setMaximum(((SplashInfoCE) ce).getMax());
			}
			// Any position of -1 or less means no update; for example, pos -1 keeps the current
			// value, while pos 0 resets the bar to its start.
			if ((((SplashInfoCE) ce).getPos() > -1)&& (info.getValue() != ((SplashInfoCE) ce).getPos())) {
				info.setValue(((SplashInfoCE) ce).getPos());
			}
		}
	}
}
