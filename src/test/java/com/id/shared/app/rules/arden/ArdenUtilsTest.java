/*
 * Tests the Arden rule tooling on three generated .mlm sources in a temp directory: two valid
 * rules and one without an mlmname. Each test first runs the build mode, which writes compiled
 * rule objects, a handle CSV, a serialized manager and a compile log into out. Later steps zip
 * these files as package pkg, check them, add rules to the zip, or reload them through the holder.
 * A mode is selected by a system property set to true; build and the zip test clear it in finally,
 * so no mode carries over into another test.
 */
package com.id.shared.app.rules.arden;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ArdenUtils' command-line modes, compileToArchive and ArdenMlmManagerHolder on small .mlm files. Modes that end with
 * System.exit run in a child JVM.
 */
class ArdenUtilsTest
{
	@TempDir
	Path dir;

	Path src, out;

	/**
	 * Builds a full rule text in which name fills mlmname and evoke fills the evoke slot; the
	 * purpose and data slots contain semicolons, and a doubled ;; sits inside a string literal,
	 * and the valid rules must still compile with these in place.
	 */
	static String mlm(String name, String evoke)
	{
		return "maintenance:\n title: Test rule;;\n mlmname: " + name + ";;\n arden: Version 2.5;;\n version: 1.00;;\n"
			+ " institution: ID Berlin;;\n author: ;;\n specialist: ;;\n date: 2024-01-01;;\n validation: testing;;\n"
			+ "library:\n purpose: Doctor's check; a test;;\n explanation: ;;\n keywords: ;;\n"
			+ "knowledge:\n type: data-driven;;\n data: order := event {medication_order}; msg := \"dose;; too high\";;\n"
			+ " evoke: " + evoke + ";;\n logic: conclude true;;\n action: write msg;;\nend:\n";
	}

	@BeforeEach
	void writeRules() throws Exception
	{
		src = Files.createDirectories(dir.resolve("src"));
		out = dir.resolve("out");
		Files.writeString(src.resolve("dose_check.mlm"), mlm("dose_check", "order"));
		// An empty evoke gives age_check no trigger event, while dose_check is evoked by
		// medication_order.
		Files.writeString(src.resolve("age_check.mlm"), mlm("age_check", ""));
		// no mlmname: the compiler rejects it
		Files.writeString(src.resolve("broken.mlm"), mlm("x", "").replace(" mlmname: x;;\n", ""));
	}

	void build() throws Exception
	{
		System.setProperty("build", "true");
		try
		{
			ArdenUtils.main(new String[] { src.toString(), out.toString() });
		}
		finally
		{
			System.clearProperty("build");
		}
	}

	/**
	 * Output is merged and discarded so that a full pipe cannot block the child, and a run longer
	 * than 60 seconds fails the test.
	 */
	static int runMain(String mode, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
			System.getProperty("java.class.path"), "-D" + mode + "=true", ArdenUtils.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	/** Zips the built rules as package pkg with an active-mlms.txt. */
	File zipPackage() throws Exception
	{
		File zip = dir.resolve("rules.zip").toFile();
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip.toPath())))
		{
			// Compiled objects are named by mlmname and version, here 1.00, matching the file
			// column of the CSV.
			for (String name : List.of("MlmObjHandles.csv", "dose_check 1.00.mlmobj", "age_check 1.00.mlmobj"))
			{
				zos.putNextEntry(new ZipEntry("pkg/" + name));
				zos.write(Files.readAllBytes(out.resolve(name)));
			}
			zos.putNextEntry(new ZipEntry("pkg/active-mlms.txt"));
			// The active list names the source files, one per line.
			zos.write("dose_check.mlm\nage_check.mlm\n".getBytes());
		}
		return zip;
	}

	@Test
	void buildCompilesGoodRulesAndLogsTheRejectedOne() throws Exception
	{
		build();

		List<String> handles = Files.readAllLines(out.resolve("MlmObjHandles.csv"));
		assertEquals(2, handles.size());
		// The second CSV line holds dose_check's name, institution, trigger event and object file,
		// each quoted and separated by semicolons.
		assertTrue(handles.get(1).startsWith("\"dose_check\";\"ID Berlin\";\"medication_order\";\"dose_check 1.00.mlmobj\""), handles.get(1));
		assertTrue(Files.readString(out.resolve("compile.log")).contains("broken.mlm"));
		IDComprehensiveMlmManager manager = ArdenUtils.loadMlmManager(out.resolve("MlmObjHandles.bin").toFile());
		assertEquals(2, manager.getDeclaredMlmHandles().size());
		assertNotNull(manager.getMlm(ArdenUtils.getMlmKey("dose_check")));
		assertEquals(1, manager.getTriggeredMlmCount("medication_order"));
	}

	@Test
	void checkMlmsFailsWhenANameIsMissing() throws Exception
	{
		build();
		assertEquals(0, runMain("checkMlms", out.toString(), "dose_check", "age_check"));
		// The exit code is 1 when a listed name has no compiled rule; the first argument may be
		// either the output folder or the CSV file itself.
		assertEquals(1, runMain("checkMlms", out.resolve("MlmObjHandles.csv").toString(), "dose_check", "broken"));
	}

	@Test
	void checkAllMlmsFailsWhileARuleDoesNotCompile() throws Exception
	{
		build();
		// The check fails while broken.mlm is among the sources and passes once that file is
		// deleted.
		assertEquals(1, runMain("checkAllMlms", src.toString(), out.toString()));
		Files.delete(src.resolve("broken.mlm"));
		assertEquals(0, runMain("checkAllMlms", src.toString(), out.toString()));
	}

	@Test
	void serializeZipHandlesStoresTheManagerInThePackage() throws Exception
	{
		build();
		File zip = zipPackage();
		System.setProperty("serializeZipHandles", "true");
		try
		{
			ArdenUtils.main(new String[] { zip.getPath(), "pkg" });
		}
		finally
		{
			System.clearProperty("serializeZipHandles");
		}

		// The manager is read back by Java deserialization from the entry this mode added to the
		// zip, and it carries the package name.
		try (ZipFile zf = new ZipFile(zip); ObjectInputStream in = new ObjectInputStream(zf.getInputStream(zf.getEntry("pkg/MlmObjHandles.bin"))))
		{
			IDComprehensiveMlmManager manager = (IDComprehensiveMlmManager) in.readObject();
			assertEquals(2, manager.getDeclaredMlmHandles().size());
			assertEquals("pkg", manager.getPackageName());
			assertNotNull(zf.getEntry("pkg/dose_check 1.00.mlmobj"), "other entries are kept");
		}
	}

	@Test
	void checkZipArchiveFailsOnAnUnreadableRule() throws Exception
	{
		build();
		File zip = zipPackage();
		// The archive argument is the zip path and the package name joined by a semicolon.
		assertEquals(0, runMain("checkZipArchive", zip + ";pkg"));

		// Overwriting one compiled object and zipping again makes that rule unreadable, which
		// turns the exit code into 1.
		Files.writeString(out.resolve("age_check 1.00.mlmobj"), "garbage");
		zipPackage();
		assertEquals(1, runMain("checkZipArchive", zip + ";pkg"));
	}

	@Test
	void compileToArchiveAddsARuleOnceWithoutReplace() throws Exception
	{
		build();
		File zip = zipPackage();
		Path rule = Files.writeString(dir.resolve("weight_check.mlm"), mlm("weight_check", ""));

		// The call returns the rule's name when the rule is added, and an empty string when the
		// package already has it and replace is false.
		assertEquals("weight_check", ArdenUtils.compileToArchive(rule.toFile(), zip, "pkg", false));
		assertEquals("", ArdenUtils.compileToArchive(rule.toFile(), zip, "pkg", false), "already in the package");

		IDComprehensiveMlmManager manager = (IDComprehensiveMlmManager) ArdenUtils.getMlmManagerFromArchive(zip + ";pkg");
		assertEquals(3, manager.getDeclaredMlmHandles().size());
		assertNotNull(manager.getMlm(ArdenUtils.getMlmKey("weight_check")));
		try (ZipFile zf = new ZipFile(zip))
		{
			assertTrue(new String(zf.getInputStream(zf.getEntry("pkg/active-mlms.txt")).readAllBytes()).contains("weight_check.mlm"));
		}
	}

	@Test
	void holderReloadsTheManagerWhenTheHandleFileChanges() throws Exception
	{
		build();
		ArdenMlmManagerHolder holder = ArdenMlmManagerHolder.getInstance();
		IDComprehensiveMlmManager first = (IDComprehensiveMlmManager) holder.getMlmManager(out.toString());
		assertSame(first, holder.getMlmManager(out.toString()));

		Files.delete(src.resolve("broken.mlm"));
		Files.writeString(src.resolve("weight_check.mlm"), mlm("weight_check", ""));
		build();
		// A zero check interval and a modification time 2 seconds ahead make the holder treat the
		// handle file as changed on the next call; auto-update is turned off again in finally
		// because the holder is a shared instance.
		first.setMinCheckInterval(0);
		out.resolve("MlmObjHandles.bin").toFile().setLastModified(System.currentTimeMillis() + 2000);
		holder.setAutoUpdate(true);
		try
		{
			IDComprehensiveMlmManager reloaded = (IDComprehensiveMlmManager) holder.getMlmManager(out.toString());
			assertNotSame(first, reloaded);
			// Three handles: dose_check, age_check and the new weight_check, since broken.mlm was
			// deleted before the rebuild.
			assertEquals(3, reloaded.getDeclaredMlmHandles().size());
		}
		finally
		{
			holder.setAutoUpdate(false);
		}
	}
}
