package com.id.shared.gui.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The slider test window opens; pressing and dragging on a slide moves the value its value view shows. */
class JSlideTestAppTest {

	@Test
	void slidersMoveAndReportTheirValues() throws Exception {
		// One event: the window is shown and closed before it takes the focus from the desktop tests
		// that run in this JVM.
		SwingUtilities.invokeAndWait(() -> {
			JSlideTestApp.main(new String[0]);
			JFrame frame = null;
			for (Frame f : Frame.getFrames()) {
				if ("JSlide Test".equals(f.getTitle()) && f.isShowing()) {
					frame = (JFrame) f;
				}
			}
			try {
				List<JSlide> sliders = find(frame, JSlide.class, new ArrayList<>());
				assertEquals(2, sliders.size());
				// The second slider: a cyan slide from 0 to 255 starting at 255.
				StaticRangeView value = find(sliders.get(1), StaticRangeView.class, new ArrayList<>()).get(0);
				ColorSlide slide = find(sliders.get(1), ColorSlide.class, new ArrayList<>()).get(0);
				assertEquals("255", value.getText());
				int w = slide.getWidth() - slide.getInsets().left - slide.getInsets().right;
				assertTrue(w > 0);
				press(slide, MouseEvent.MOUSE_PRESSED, slide.getInsets().left + w / 2);
				assertEquals(String.valueOf(slide.getModel().getValue()), value.getText());
				assertTrue(Math.abs(slide.getModel().getValue() - 128) <= 2, value.getText());
				press(slide, MouseEvent.MOUSE_DRAGGED, -50); // dragged past the left end: the minimum
				press(slide, MouseEvent.MOUSE_RELEASED, -50);
				assertEquals("0", value.getText());
			} finally {
				frame.dispose();
			}
		});
	}

	private static void press(Component c, int id, int x) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, c.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
	}

	private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		return found;
	}
}
