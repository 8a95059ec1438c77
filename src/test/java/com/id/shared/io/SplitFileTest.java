/*
 * Checks that SplitFile.main cuts a file into parts named file.1, file.2 and so on, of the given
 * size, and that the parts join back to the original. Leftover parts from an earlier run must be
 * gone. doSplit returns false for a missing source.
 */
package com.id.shared.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SplitFileTest
{
	@TempDir
	Path dir;

	@Test
	void mainSplitsIntoPartsWhoseConcatenationIsTheFile() throws Exception
	{
		// 2500 bytes split at 1000 give parts of 1000, 1000 and 500 bytes.
		byte[] data = new byte[2500];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		Path file = dir.resolve("data.bin");
		Files.write(file, data);
		for (int old = 1; old <= 4; old++)
			Files.write(dir.resolve("data.bin." + old), new byte[] { 1 });

		SplitFile.main(new String[] { file.toString(), "1000" });

		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int part = 1; part <= 3; part++)
		{
			byte[] bytes = Files.readAllBytes(dir.resolve("data.bin." + part));
			assertEquals(part < 3 ? 1000 : 500, bytes.length);
			joined.write(bytes);
		}
		assertArrayEquals(data, joined.toByteArray());
		assertFalse(Files.exists(dir.resolve("data.bin.4")), "old parts are deleted first");
	}

	@Test
	void missingSourceFails()
	{
		assertFalse(SplitFile.doSplit(dir.resolve("none").toString(), 10));
	}
}
