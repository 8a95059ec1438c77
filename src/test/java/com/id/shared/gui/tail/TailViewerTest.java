/*
 * Writes three lines to a temporary log and opens a TailViewer that keeps two lines. It reads the
 * viewer's editor document and appends a line. It then waits until the document shows that line,
 * with the oldest kept line dropped. Tailing is stopped in finally.
 */
package com.id.shared.gui.tail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TailViewer shows the last lines of a file and follows lines appended later (it polls every 5 s). */
class TailViewerTest {

	@Test
	void followsAGrowingFile(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("app.log");
		Files.writeString(log, "eins\nzwei\ndrei\n", StandardCharsets.UTF_8);
		AtomicReference<TailViewer> viewer = new AtomicReference<>();
		// The viewer is built on the EDT, and the AtomicReference carries it back to the test
		// thread.
		SwingUtilities.invokeAndWait(() -> viewer.set(new TailViewer(log.toFile(), 2)));
		try {
			// Assumes the viewer's first child is a JScrollPane whose view is the JEditorPane
			// showing the lines.
			Document doc = ((JEditorPane) ((JScrollPane) viewer.get().getComponent(0)).getViewport().getView()).getDocument();
			assertEquals("zwei\ndrei\n", waitForText(doc, "drei"));
			Files.writeString(log, "12:00 ERROR - kaputt\n", StandardCharsets.UTF_8, StandardOpenOption.APPEND);
			// Two lines kept: the oldest goes when the new one comes.
			assertEquals("drei\n12:00 ERROR - kaputt\n", waitForText(doc, "kaputt"));
		} finally {
			// Stops the polling even when an assertion has failed.
			viewer.get().stopTailing();
		}
	}

	private static String waitForText(Document doc, String part) throws Exception {
		// 150 tries at 100 ms each allow about 15 s, enough for several polls.
		for (int i = 0; i < 150; i++) {
			String text = doc.getText(0, doc.getLength());
			if (text.contains(part)) {
				return text;
			}
			Thread.sleep(100);
		}
		// Fails with the searched text in the message. The return after it only satisfies the
		// compiler.
		assertTrue(false, "no line with " + part);
		return null;
	}
}
