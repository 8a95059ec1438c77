/*
 * writeZip builds a ZIP from name/text pairs and is also used by FileLinesIteratorTest. One test
 * runs ZipHandler.main(zip, target, backup) and checks the extracted files, a backup named after
 * the target folder that holds only the overwritten file, and the refusal of an entry that climbs
 * out of the target. The other checks that addFiles2Zip throws for a file it cannot read.
 */
package com.id.shared.io.zip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ZipHandlerTest
{
	@TempDir
	Path dir;

	/**
	 * Arguments alternate between entry name and text. An odd count runs past the end of the
	 * array.
	 */
	public static void writeZip(Path zip, String... namesAndTexts) throws Exception
	{
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile())))
		{
			for (int i = 0; i < namesAndTexts.length; i += 2)
			{
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
	}

	@Test
	void mainExtractsSavesOverwrittenFilesAndRefusesEntriesOutsideTheFolder() throws Exception
	{
		Path zip = dir.resolve("update.zip");
		// "../evil.txt" would resolve to dir/evil.txt, beside app and outside it.
		writeZip(zip, "a.txt", "new a", "sub/b.txt", "new b", "../evil.txt", "evil");
		Path target = Files.createDirectories(dir.resolve("app"));
		Files.writeString(target.resolve("a.txt"), "old a");

		ZipHandler.main(new String[] { zip.toString(), target.toString(), dir.resolve("backup").toString() });

		assertEquals("new a", Files.readString(target.resolve("a.txt")));
		assertEquals("new b", Files.readString(target.resolve("sub/b.txt")));
		assertFalse(Files.exists(dir.resolve("evil.txt")));
		// The backup takes the target folder's name, app.zip, inside the backup folder.
		try (ZipFile backup = new ZipFile(dir.resolve("backup/app.zip").toFile()))
		{
			// Only a.txt existed before the extraction. sub/b.txt is new, so the backup holds
			// exactly one entry.
			assertEquals(1, backup.size());
			assertEquals("old a", new String(backup.getInputStream(backup.getEntry("a.txt")).readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A source file that is gone by the time it is zipped fails the call instead of passing. */
	@Test
	void addFiles2ZipReportsAFileItCannotRead() throws Exception
	{
		File src = Files.createDirectories(dir.resolve("src")).toFile();
		Files.writeString(dir.resolve("src/a.txt"), "a");
		File[] files = { new File(src, "a.txt"), new File(src, "gone.txt") };
		// gone.txt is never created, so zipping it must throw instead of skipping it.
		assertThrows(UncheckedIOException.class, () -> ZipHandler.addFiles2Zip(dir.resolve("out").toFile(), src, files));
	}
}
