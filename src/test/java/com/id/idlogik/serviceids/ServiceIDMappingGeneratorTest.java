/*
 * Runs ServiceIDMappingGenerator's main as a separate process against the test database. The first
 * test starts from dropped service-id tables, so ServiceIdLookup on the test class path must be
 * added with a fresh identifier. Its access level and licence modules are then verified by a
 * direct JDBC query. The second test checks the exit status when no arguments are given.
 */
package com.id.idlogik.serviceids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.persistence.TestDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ServiceIDMappingGenerator's main, in a child JVM, against the PostgreSQL of .ci/postgres.sh.
 */
class ServiceIDMappingGeneratorTest {

	@TempDir
	Path dir;

	@Test
	void newServiceGetsAnIdWithItsLevelAndModulesThenEncryptionRefuses() throws Exception {
		// Dropping the tables ensures no service has an id yet, so the generator has to take its
		// "Adding service" path.
		TestDatabase.dropServiceIdTables();
		File encrypted = dir.resolve("sn").toFile();
		File clear = dir.resolve("sn.csv").toFile();

		// Arguments: a key argument, the five database settings, the encrypted output file, the
		// createnewids mode, and the clear-text output file.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ServiceIDMappingGenerator.class.getName(), "ab12:cd34",
				TestDatabase.USER, TestDatabase.PASSWORD, TestDatabase.URL, TestDatabase.DRIVER, TestDatabase.DIALECT,
				encrypted.getPath(), "createnewids", clear.getPath()).redirectErrorStream(true);
		Process p = pb.start();
		// The combined output is read to the end before waiting, so the child cannot block on a
		// full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();

		assertTrue(out.contains("Adding service 'ServiceIdLookup' for database with new identifier"), out);
		assertTrue(out.contains("The RSA/DES encryption scheme is not part of this code base"), out);
		// After the encryption step ends with the refusal message, the clear file must not exist
		// either.
		assertFalse(clear.exists(), "the clear file follows the encrypted one");

		try (Connection c = TestDatabase.connect();
				PreparedStatement st = c.prepareStatement("SELECT s.ACCESS_LEVEL, m.LICENCE_MODULE_NR FROM SERVICE_IDS s"
						+ " JOIN LICENCE_MODULES m ON m.SERVICE_ID = s.SERVICE_ID WHERE s.SERVICE_NAME = ?"
						+ " ORDER BY m.LICENCE_MODULE_NR")) {
			st.setString(1, "ServiceIdLookup");
			List<String> rows = new ArrayList<String>();
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					rows.add(rs.getInt(1) + ":" + rs.getInt(2));
				}
			}
			// ServiceIdLookup answers access level 3 and modules 1 and 4, so the join yields one
			// row per module, ordered as "3:1" and "3:4".
			assertEquals(List.of("3:1", "3:4"), rows);
		}
	}

	@Test
	void missingArgumentsEndWithAFailureStatus() throws Exception {
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ServiceIDMappingGenerator.class.getName()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

		// With no arguments, main ends the process with status 1; the output is attached to the
		// assertion message.
		assertEquals(1, p.waitFor(), out);
	}
}
