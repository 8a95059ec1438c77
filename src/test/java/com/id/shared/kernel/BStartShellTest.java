/*
 * Runs BStart in a child JVM inside a temporary directory with the shell.conf modules file, types
 * shell commands on its standard input, and then checks the collected output and the files the
 * commands wrote. runShell copies the two config files from the test's working directory, so they
 * must exist there. The last test instead stays in this JVM and checks that errors and warnings
 * reach Debug.log at the verbosity "debug on" sets.
 */
package com.id.shared.kernel;

import static org.junit.jupiter.api.Assertions.*;

import com.id.shared.debug.Debug;
import com.id.shared.debug.Log;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program with the shell-only modules file and types commands on its input.
 */
class BStartShellTest
{
	@TempDir
	Path dir;

	private String runShell(String input, boolean endInput) throws Exception
	{
		// The child runs with dir as its working directory and gets "shell.conf" as a relative
		// name, so the config files must be copied there.
		Files.copy(Paths.get("shell.conf"), dir.resolve("shell.conf"));
		Files.copy(Paths.get("diacos.properties"), dir.resolve("diacos.properties"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), BStart.class.getName(), "shell.conf")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		in.write(input.getBytes(StandardCharsets.UTF_8));
		in.flush();
		// With endInput false, the input must end with quit or the program waits until the
		// 30-second limit; true tests that end of input alone ends it.
		if (endInput)
			in.close();
		// its output is read after it ends, so a program that hangs fails the test
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly();
		assertTrue(ended, "the program ends");
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is the failure message, so a non-zero exit shows what the program printed.
		assertEquals(0, p.exitValue(), out);
		return out;
	}

	@Test
	void typedCommandsRunAndQuitEndsTheProgram() throws Exception
	{
		// Script for the exec command: its comment line is skipped and its set and echo run in the
		// shell.
		Files.writeString(dir.resolve("script.txt"), "# a script\nset b = fromscript\necho $b\n");

		String out = runShell("set a = hello\necho $a\necho $a > out.txt\necho more >> out.txt\n"
				+ "exec script.txt\nlist\nhelp echo\nhelp sleep\nhelp quit\nhistory\n!!\nbogus\n"
				+ "!wc -l < script.txt\n!seq 100000 > seq.txt\nquit\n", false);

		assertTrue(out.contains("1 > hello"), out);
		assertEquals("hello \nmore \n", Files.readString(dir.resolve("out.txt")));
		assertTrue(out.contains("fromscript"), out);
		assertTrue(out.contains("com.id.shared.gui.commandline.BCommandLine\n"), out);
		assertTrue(out.contains("Echo all expanded parameters"), out);
		assertTrue(out.contains("Sleep for a specified number of milliseconds"), out);
		assertTrue(out.contains("Quit the current application"), out);
		assertTrue(out.contains("1 echo $a\n2 echo $a > out.txt"), out);
		assertTrue(out.contains("Unknown command bogus"), out);
		// a program reads the redirected file as its input, and all its output arrives
		assertTrue(out.contains("> 3\n"), out);
		// 100000 lines check that the whole output of an external program reaches its redirect
		// file.
		assertEquals(100000, Files.readAllLines(dir.resolve("seq.txt")).size());
	}

	@Test
	void programsGetAnEmptyInputAndBothRedirects() throws Exception
	{
		Files.writeString(dir.resolve("lines.txt"), "a\nb\nc\n");

		// !cat has no input redirect; the run ends within the limit only if cat gets an empty
		// input.
		runShell("!cat\n!wc -l < lines.txt > count.txt\nquit\n", false);

		assertEquals("3\n", Files.readString(dir.resolve("count.txt")));
	}

	@Test
	void endOfInputEndsTheProgram() throws Exception
	{
		Files.writeString(dir.resolve("data.txt"), "abcdefg");

		// No quit: the program must end on its own when the input closes. Seven bytes split by 3
		// give "abc", "def" and "g" in data.txt.1 to data.txt.3.
		runShell("java com.id.shared.io.SplitFile data.txt 3\nsleep 1000\n", true);

		assertEquals("abc", Files.readString(dir.resolve("data.txt.1")));
		assertEquals("g", Files.readString(dir.resolve("data.txt.3")));
	}

	@Test
	void debugOnKeepsErrorsAndWarningsInTheLog() throws Exception
	{
		// verbose_level is static and shared by every test in this JVM, so it is restored in the
		// finally.
		int level = Debug.verbose_level;
		// the verbosity "debug on" sets
		Debug.verbose_level = Debug.kPrintLevel;
		try
		{
			String stamp = Long.toString(System.nanoTime());
			Log.doError("error " + stamp, Debug.kErrorLevel);
			Log.doWarning("warning " + stamp);

			// Debug.log is read from this JVM's working directory; the nanoTime stamp tells this
			// run's lines apart from older ones.
			String log = Files.readString(Paths.get("Debug.log"));
			assertTrue(log.contains("ERROR: [1] error " + stamp), log);
			assertTrue(log.contains("Warning: warning " + stamp), log);
		}
		finally
		{
			Debug.verbose_level = level;
		}
	}
}
