/*
 * Drives ApacheZipHandler.main through -create, -list, -extractAndBackup, -createMulti and
 * -extractAndBackupMulti on a small tree made by sources. addFiles2Zip and addFiles2MultiVolumeZip
 * must throw UncheckedIOException for a file that cannot be read. A ZIP given by bare name must be
 * written into the working directory, under both create options.
 */
package com.id.shared.io.zip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.id.shared.SysInfoDateTimeTest;

class ApacheZipHandlerTest
{
	@TempDir
	Path dir;

	/**
	 * Builds src/a.txt and src/sub/b.txt and returns src, so entry names inside archives are
	 * relative to it.
	 */
	private Path sources() throws Exception
	{
		Path src = Files.createDirectories(dir.resolve("src/sub"));
		Files.writeString(src.resolve("b.txt"), "b content");
		Files.writeString(src.getParent().resolve("a.txt"), "a content");
		return src.getParent();
	}

	@Test
	void createListAndExtractWithBackup() throws Exception
	{
		Path src = sources();
		Path zip = dir.resolve("out/pack.zip");
		// out does not exist yet, so creating the archive must also create its folder.
		ApacheZipHandler.main(new String[] { "-create", zip.toString(), src.toString() });

		String listing = SysInfoDateTimeTest.captureOut(() -> ApacheZipHandler.main(new String[] { "-list", zip.toString() }));
		assertTrue(listing.contains("a.txt"), listing);
		// Entries are named relative to the source root, with the subfolder kept as "sub/b.txt".
		assertTrue(listing.contains("sub/b.txt"), listing);

		Path target = Files.createDirectories(dir.resolve("target"));
		Files.writeString(target.resolve("a.txt"), "old a");
		// The backup archive is expected in the backup folder under the ZIP's own name,
		// old/pack.zip.
		ApacheZipHandler.main(new String[] { "-extractAndBackup", zip.toString(), target.toString(), dir.resolve("old").toString() });

		assertEquals("a content", Files.readString(target.resolve("a.txt")));
		assertEquals("b content", Files.readString(target.resolve("sub/b.txt")));
		try (ZipFile backup = new ZipFile(dir.resolve("old/pack.zip").toFile()))
		{
			// The backup holds the target's content from before it was overwritten.
			assertEquals("old a", new String(backup.getInputStream(backup.getEntry("a.txt")).readAllBytes()));
		}
	}

	@Test
	void multiVolumeArchiveRoundTrip() throws Exception
	{
		Path src = sources();
		Path zip = dir.resolve("multi/pack.zip");
		ApacheZipHandler.main(new String[] { "-createMulti", zip.toString(), src.toString() });
		// The first volume is expected next to the given name as pack.part.0.zip.
		assertTrue(Files.exists(dir.resolve("multi/pack.part.0.zip")));

		// The target folder is not created first, so extraction has to create it.
		Path target = dir.resolve("target");
		ApacheZipHandler.main(new String[] { "-extractAndBackupMulti", zip.toString(), target.toString(), dir.resolve("old").toString() });

		assertEquals("a content", Files.readString(target.resolve("a.txt")));
		assertEquals("b content", Files.readString(target.resolve("sub/b.txt")));
	}

	/** A source file that is gone by the time it is zipped fails the call instead of passing. */
	@Test
	void createReportsAFileItCannotRead() throws Exception
	{
		File src = sources().toFile();
		// gone.txt is never written, so reading it fails.
		File[] files = { new File(src, "a.txt"), new File(src, "gone.txt") };
		File zip = dir.resolve("out/pack.zip").toFile();
		assertThrows(UncheckedIOException.class, () -> ApacheZipHandler.addFiles2Zip(zip, src, files));
		assertThrows(UncheckedIOException.class, () -> ApacheZipHandler.addFiles2MultiVolumeZip(zip, src, files));
	}

	/** The README's form: a ZIP named without a folder lands in the working directory. */
	@Test
	void createsZipNamedWithoutFolder() throws Exception
	{
		String src = sources().toString();
		// Relative names resolve against the working directory. Both files are deleted in finally
		// so test runs leave nothing behind.
		File zip = new File("j18-plain.zip"), part = new File("j18-plain.part.0.zip");
		try
		{
			ApacheZipHandler.main(new String[] { "-create", zip.getName(), src });
			ApacheZipHandler.main(new String[] { "-createMulti", zip.getName(), src });
			assertTrue(zip.isFile());
			assertTrue(part.isFile());
		}
		finally
		{
			zip.delete();
			part.delete();
		}
	}
}
