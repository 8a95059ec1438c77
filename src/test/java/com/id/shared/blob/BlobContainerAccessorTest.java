/*
 * Builds blob containers from temporary files with BlobContainerAccessor and reads them back:
 * lookup by name, whole streams, several blobs through a callback, reports for missing names and
 * foreign files, and header fields patched in place at their write offsets.
 */
package com.id.shared.blob;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlobContainerAccessorTest
{
	/**
	 * JUnit gives each test a new temporary directory.
	 */
	@TempDir
	Path dir;

	/**
	 * Writes the content as UTF-8 so byte lengths match the strings used here.
	 */
	private File file(String name, String content) throws Exception
	{
		return Files.writeString(dir.resolve(name), content, StandardCharsets.UTF_8).toFile();
	}

	@Test
	void createLookupAndGetBlobs() throws Exception
	{
		List<File> files = new ArrayList<>();
		files.add(file("a.txt", "alpha"));
		files.add(file("b.xml", "<b>beta</b>"));
		files.add(file("empty.bin", ""));
		File container = dir.resolve("test.blob").toFile();
		BlobContainerAccessor accessor = new BlobContainerAccessor();
		// Packs the files under their names together with a version text, a numeric data version
		// and a creator.
		accessor.create(container, files.iterator(), "2024.01.31", 20240131L, "test");

		BlobDescriptor b = accessor.lookup(container, "b.xml");
		assertEquals("b.xml", b.getName());
		// The descriptor gives the stored byte length, 11 for <b>beta</b>.
		assertEquals(11, b.getBlobLength());
		assertFalse(b.isDeleted());
		try (InputStream in = b.getInputStream())
		{
			assertEquals("<b>beta</b>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertNull(accessor.lookup(container, "missing.txt"));

		try (InputStream in = accessor.getBlobAsInputStream(container, "a.txt"))
		{
			assertEquals("alpha", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		Map<String, ByteArrayOutputStream> found = new HashMap<>();
		List<String> notFound = new ArrayList<>();
		// For each name the callback learns whether it exists and returns a stream to write the
		// blob into, or null to skip it.
		accessor.getBlobs(container, List.of("a.txt", "empty.bin", "nope"), new BlobExtractCallback()
		{
			// The length is not needed here.
			public void setLength(int length)
			{
			}

			public OutputStream blobResult(boolean exists, String name)
			{
				if (!exists)
				{
					notFound.add(name);
					return null;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				found.put(name, out);
				return out;
			}
		});
		assertEquals("alpha", found.get("a.txt").toString(StandardCharsets.UTF_8));
		// An empty file is found and yields an empty stream, unlike a missing name.
		assertEquals("", found.get("empty.bin").toString(StandardCharsets.UTF_8));
		assertEquals(List.of("nope"), notFound);
	}

	@Test
	void getBlobReportsMissingNameAndForeignFile() throws Exception
	{
		File container = dir.resolve("one.blob").toFile();
		BlobContainerAccessor accessor = new BlobContainerAccessor();
		// An empty version text and a null creator are accepted.
		accessor.create(container, List.of(file("a.txt", "alpha")).iterator(), "", 1L, null);

		int[] length = { 0 };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The length callback receives the blob size, 5 bytes, before the content arrives.
		accessor.getBlob(container, "a.txt", l -> length[0] = l, out);
		assertEquals(5, length[0]);
		assertEquals("alpha", out.toString(StandardCharsets.UTF_8));

		accessor.getBlob(container, "b.txt", l -> length[0] = l, new ByteArrayOutputStream());
		// A missing name is reported as length -1.
		assertEquals(-1, length[0]);

		// a file without the container header is rejected, not read as a container
		File foreign = file("foreign.blob", "not a blob container at all, just some text");
		// A file without a container header gives null from both lookup and stream access.
		assertNull(accessor.lookup(foreign, "a.txt"));
		assertNull(accessor.getBlobAsInputStream(foreign, "a.txt"));
	}

	@Test
	void writeOffsetsPatchTheirOwnHeaderFields() throws Exception
	{
		File container = dir.resolve("dates.blob").toFile();
		BlobContainerAccessor accessor = new BlobContainerAccessor();
		accessor.create(container, List.of(file("a.txt", "alpha")).iterator(), "2024.01.31", 20240131L, "test");

		try (RandomAccessFile raf = new RandomAccessFile(container, "rw"))
		{
			// Each offset points at the stored field in the header, so a long written there
			// replaces that value.
			BlobContainerMetaDataWriteOffsets offsets = accessor.readMetaData(raf).getWriteOffsets();
			raf.seek(offsets.getCreationDateWriteOffset());
			raf.writeLong(1000L);
			raf.seek(offsets.getChangedDateWriteOffset());
			raf.writeLong(2000L);
			raf.seek(offsets.getDataVersionWriteOffset());
			raf.writeLong(20240201L);

			BlobContainerMetaData meta = accessor.readMetaData(raf);
			assertEquals(1000L, meta.getCreationDateLong());
			assertEquals(2000L, meta.getChangedDateLong());
			assertEquals(20240201L, meta.getDataVersion());
			// The version text, creator and record count keep their values.
			assertEquals("2024.01.31", meta.getDataVersionStr());
			assertEquals("test", meta.getCreator());
			assertEquals(1, meta.getTotalRecs());
		}
		// The blob index is still read correctly after the patch.
		assertEquals(5, accessor.lookup(container, "a.txt").getBlobLength());
	}
}
