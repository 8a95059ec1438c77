package com.id.idlogik.serviceids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceDescriptionsTest {

	/** Child JVM: prints what ServiceDescriptions.current() answers. */
	public static class Child {
		public static void main(String[] args) {
			System.out.print(ServiceDescriptions.current() == null ? "null" : "loaded");
		}
	}

	// The encrypted "sn" resource is not shipped (no plain text stands in for it), so the
	// class path has none and the container holds no service.
	@Test
	void noSnResourceGivesAnEmptyContainer() {
		assertNull(ClassLoader.getSystemResource("sn"));

		ServiceDescriptions sds = ServiceDescriptions.current();

		assertNotNull(sds);
		assertTrue(sds.getAll().isEmpty());
		assertEquals(-1, sds.getMaxServiceID());
		assertNull(sds.get("user.Login"));
		assertTrue(sds.getAllForAccessLevelRange(0, Integer.MAX_VALUE).isEmpty());
	}

	// An "sn" resource on the class path is not decoded: reading it refuses, and current() answers
	// null as for any load failure.
	@Test
	void anSnResourceIsRefused(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("sn"), new byte[] {(byte) 0x93, 0x11, 0x7f, 0x00, (byte) 0xc4, 0x2b, 0x58, (byte) 0xe0});
		Path out = dir.resolve("out.txt");

		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", dir + File.pathSeparator + System.getProperty("java.class.path"), Child.class.getName())
				.redirectErrorStream(true).redirectOutput(out.toFile()).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));

		String printed = new String(Files.readAllBytes(out), StandardCharsets.ISO_8859_1);
		assertTrue(printed.contains("encryption scheme is not part of this code base"), printed);
		assertTrue(printed.endsWith("null"), printed);
	}
}
