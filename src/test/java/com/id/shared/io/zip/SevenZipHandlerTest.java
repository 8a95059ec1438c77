/*
 * Builds a 7z archive with commons-compress that holds a top-level file and one inside sub/. It
 * runs SevenZipHandler.main(archive, target) and checks that both files come out with their folder
 * structure and content.
 */
package com.id.shared.io.zip;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SevenZipHandlerTest
{
	@Test
	void mainExtractsAnArchiveWithFolders(@TempDir Path dir) throws Exception
	{
		Path archive = dir.resolve("data.7z");
		try (SevenZOutputFile out = new SevenZOutputFile(archive.toFile()))
		{
			// Each pair is an entry name followed by its text.
			for (String[] file : new String[][] { { "top.txt", "top" }, { "sub/inner.txt", "inner text" } })
			{
				SevenZArchiveEntry entry = new SevenZArchiveEntry();
				entry.setName(file[0]);
				out.putArchiveEntry(entry);
				out.write(file[1].getBytes(StandardCharsets.UTF_8));
				// Each entry is closed before the next one is put, as SevenZOutputFile requires.
				out.closeArchiveEntry();
			}
		}
		// out is not created beforehand, so main has to create it and sub.
		Path target = dir.resolve("out");

		SevenZipHandler.main(new String[] { archive.toString(), target.toString() });

		assertEquals("top", Files.readString(target.resolve("top.txt")));
		assertEquals("inner text", Files.readString(target.resolve("sub/inner.txt")));
	}
}
