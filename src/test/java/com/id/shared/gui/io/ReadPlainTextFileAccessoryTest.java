/*
 * Checks ReadPlainTextFileAccessory against a real JFileChooser on a three-line semicolon file in
 * a JUnit temporary directory. Choosing the file fills the preview with its lines, and start line,
 * separator and column then narrow the preview to one field per line. Setting another accessory on
 * the chooser must remove this one from the chooser's selected-file listeners.
 */
package com.id.shared.gui.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The accessory previews the file chosen in a file chooser, from the chosen start line and column. */
class ReadPlainTextFileAccessoryTest {

	@Test
	void previewsTheChosenFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("werte.csv");
		// The text holds a non-ASCII character, so the expected lines match only if the file is
		// read as UTF-8.
		Files.writeString(file, "Name;Wert\nLänge;12\nBreite;4\n", StandardCharsets.UTF_8);
		// Carries the accessory out of the first event-thread task so the second one can read its
		// preview.
		AtomicReference<ReadPlainTextFileAccessory<String>> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			ReadPlainTextFileAccessory<String> accessory = new ReadPlainTextFileAccessory<>(true, true, "UTF-8", "ISO-8859-1");
			JFileChooser chooser = new JFileChooser(dir.toFile());
			ref.set(accessory);
			accessory.register(chooser);
			// Choosing the file fires the selected-file change the accessory registered for, which
			// fills the preview at once.
			chooser.setSelectedFile(file.toFile());
			assertEquals(List.of("Name;Wert", "Länge;12", "Breite;4"), lines(accessory.previewList.getModel()));
			accessory.setSelectedStartLine(2);
			accessory.setSelectedSeparator(";");
			accessory.setSelectedColumn(2);
		});
		// Read after the updates the settings queued.
		SwingUtilities.invokeAndWait(() -> assertEquals(List.of("12", "4"), lines(ref.get().previewList.getModel())));
	}

	@Test
	void anotherAccessoryUnregistersIt() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ReadPlainTextFileAccessory<String> accessory = new ReadPlainTextFileAccessory<>(true, true, "UTF-8", "ISO-8859-1");
			JFileChooser chooser = new JFileChooser();
			accessory.register(chooser);
			chooser.setAccessory(null);
			assertFalse(Arrays.asList(chooser.getPropertyChangeListeners(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY))
					.contains(accessory));
		});
	}

	/**
	 * Copies a list model's elements in order into a list, so it compares with List.of.
	 */
	private static List<Object> lines(ListModel<?> model) {
		List<Object> lines = new ArrayList<>();
		for (int i = 0; i < model.getSize(); i++) {
			lines.add(model.getElementAt(i));
		}
		return lines;
	}
}
