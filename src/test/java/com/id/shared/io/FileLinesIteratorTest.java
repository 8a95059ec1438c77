/*
 * Checks FileLinesIterator on a UTF-8 file with a BOM, CRLF and empty lines, read both by path and
 * by directory plus name with empty lines dropped. It also reads an entry inside a ZIP and checks
 * that a missing file gives no lines and one error.
 */
package com.id.shared.io;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.id.shared.io.zip.ZipHandlerTest;

class FileLinesIteratorTest
{
	@TempDir
	Path dir;

	/**
	 * Drains hasNext/next, then closes the iterator.
	 */
	private static List<String> lines(FileLinesIterator it)
	{
		List<String> lines = new ArrayList<>();
		while (it.hasNext())
			lines.add(it.next());
		it.close();
		return lines;
	}

	@Test
	void utf8FileWithBomAndEmptyLines() throws Exception
	{
		Path file = dir.resolve("bom.txt");
		// Starts with a BOM, and the third line ends in CRLF. The expected lines show the BOM and
		// the \r removed and the empty lines kept.
		Files.write(file, "\uFEFFerste Zeile \u00e4\n\nzweite\r\n\n".getBytes(StandardCharsets.UTF_8));

		assertEquals(List.of("erste Zeile \u00e4", "", "zweite", ""), lines(new FileLinesIterator(file.toString(), "UTF-8")));
		// With the last argument true, the same file yields only its two non-empty lines.
		assertEquals(List.of("erste Zeile \u00e4", "zweite"),
				lines(new FileLinesIterator(dir.toString(), FileLinesIterator.REFERENCE_TYPE.DIR, "bom.txt", "UTF-8", true)));
	}

	@Test
	void zipEntryAndMissingFile() throws Exception
	{
		Path zip = dir.resolve("lines.zip");
		ZipHandlerTest.writeZip(zip, "in/zip.txt", "a\nb\n");
		try (ZipFile zipFile = new ZipFile(zip.toFile()))
		{
			assertEquals(List.of("a", "b"), lines(new FileLinesIterator(zipFile, "in/zip.txt", "UTF-8", false)));
		}

		FileLinesIterator missing = new FileLinesIterator(dir.resolve("none.txt").toString(), "UTF-8");
		assertFalse(missing.hasNext());
		// A missing file does not throw. It yields no lines and records an error mentioning "nicht
		// gefunden".
		assertTrue(missing.getErrors().get(0).contains("nicht gefunden"));
	}
}
