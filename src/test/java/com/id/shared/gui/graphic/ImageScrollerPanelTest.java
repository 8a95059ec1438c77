/*
 * Puts an ImageScrollerPanel over a blank 200x100 image in a frame and checks, within one
 * event-thread task, the status bar's size, scale and mouse position cells. It also checks that
 * doubling the scale doubles the image label and both rulers, and that the ruler corner button
 * switches units between pixels and centimetres and back. The frame is disposed in finally, so a
 * failed assertion leaves no window open.
 */
package com.id.shared.gui.graphic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.id.shared.gui.StatusBar;

/** ImageScroller and its rulers scale an image; the panel's status bar reports size, scale and position. */
class ImageScrollerPanelTest {

	@Test
	void rulersFollowScaleAndUnit() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ImageScrollerPanel panel = new ImageScrollerPanel(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
			JFrame frame = new JFrame("ImageScroller");
			frame.add(panel);
			frame.setSize(300, 200);
			frame.setAutoRequestFocus(false); // test only: the desktop tests in this JVM keep the focus
			frame.setVisible(true);
			try {
				ImageScroller scroller = panel.getImageScroller();
				StatusBar status = (StatusBar) panel.getComponent(1);
				assertEquals("200x100", status.getCellText("IMAGE_DIMENSION"));

				// At scale 2 the 200x100 image is drawn 400x200, so the column ruler must be 400
				// wide and the row ruler 200 high.
				panel.setScaleFactor(2);
				assertEquals("200%", status.getCellText("IMAGE_SCALE"));
				assertEquals(new Dimension(400, 200), scroller.getImageLabel().getPreferredSize());
				assertEquals(400, scroller.getColumnRuler().getPreferredSize().width);
				assertEquals(200, scroller.getRowRuler().getPreferredSize().height);
				// A move to label point (101, 41) at scale 2 maps to image pixel (50, 20): 101/2
				// and 41/2 rounded down.
				scroller.getImageLabel().dispatchEvent(new MouseEvent(scroller.getImageLabel(), MouseEvent.MOUSE_MOVED,
						System.currentTimeMillis(), 0, 101, 41, 0, false));
				assertEquals("50, 20", status.getCellText("IMAGE_POSITION"));

				JButton unit = (JButton) ((JPanel) scroller.getCorner(JScrollPane.UPPER_LEFT_CORNER)).getComponent(0);
				unit.doClick();
				// Pixels per centimetre come from the screen resolution; at 96 dpi that is about
				// 37.8, so the increment is 38 and position 101, image pixel 50, formats as
				// 50/37.8, "1.32".
				double pixelsPerCm = Toolkit.getDefaultToolkit().getScreenResolution() / 2.54;
				assertEquals("cm", unit.getText());
				assertEquals(Math.round(pixelsPerCm), scroller.getRowRuler().getIncrement());
				assertEquals(String.format("%.2f", 50 / pixelsPerCm), scroller.getColumnRuler().formatPosition(101));
				// The second click returns to pixels: position 101 reads "50" again and the
				// increment is 10.
				unit.doClick();
				assertEquals("50", scroller.getColumnRuler().formatPosition(101));
				assertEquals(10, scroller.getRowRuler().getIncrement());
			} finally {
				frame.dispose();
			}
		});
	}
}
