/*
 * Writes a department mapping file and the default-department and nation files into a temporary
 * directory, points FileProperties and user.dir at them, and checks that the singletons
 * Departments, DefaultDepartments and ListOfNations read them. The settings file name and user.dir
 * are process-wide, so both are restored in finally.
 */
package com.id.shared.app;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.id.shared.FileProperties;

class LookupFilesTest
{
	@TempDir
	Path dir;

	@Test
	void departmentsDefaultDepartmentsAndNationsComeFromTheirFiles() throws Exception
	{
		// Lines read "description;key": fields after the key are ignored, and a line with no key
		// maps to null.
		Path mapping = Files.writeString(dir.resolve("departments.csv"), "Innere Medizin;INN\nChirurgie;CHI;x\nohne Schluessel\nChirurgie;CH2\n");
		// Forward slashes keep the backslashes of a Windows path from being read as escapes when
		// the properties are loaded, and the trailing spaces follow the value.
		Path settings = Files.writeString(dir.resolve("settings.properties"), "department_mapping = " + mapping.toString().replace('\\', '/') + "  \n");
		Path bin = Files.createDirectories(dir.resolve("Data").resolve("bin"));
		// The file name carries the country code "ch" that is passed to getInstance.
		Files.writeString(bin.resolve("default_departments_ch.csv"), "1|Innere Medizin|INN\n2|Chirurgie|CHI\n", StandardCharsets.UTF_8);
		Files.writeString(bin.resolve("bfs_nation.csv"), "8100;Schweiz\n8207;Deutschland\n", StandardCharsets.UTF_8);

		String userDir = System.getProperty("user.dir");
		FileProperties.setFileName(settings.toString());
		// the files are looked for under Data/bin of the working directory, then of user.dir
		System.setProperty("user.dir", dir.toString());
		try {
			Departments departments = Departments.getInstance();
			// read again: another test may have made the singleton first
			departments.reset();
			assertEquals("INN", departments.getDepartmentKey("Innere Medizin"));
			// the last line for a description wins
			assertEquals("CH2", departments.getDepartmentKey("Chirurgie"));
			assertNull(departments.getDepartmentKey("ohne Schluessel"));

			DefaultDepartments defaults = DefaultDepartments.getInstance("ch");
			// The list gives the lines without line breaks, and the text form keeps each "\n".
			assertEquals(List.of("1|Innere Medizin|INN", "2|Chirurgie|CHI"), defaults.getDefaultDepartmentsListFromFile());
			assertEquals("1|Innere Medizin|INN\n2|Chirurgie|CHI\n", defaults.getDefaultDepartmentsTextFromFile());

			ListOfNations nations = ListOfNations.getInstance();
			assertEquals(List.of("8100;Schweiz", "8207;Deutschland"), nations.getListOfNationsAsList());
			assertEquals("8100;Schweiz\n8207;Deutschland\n", nations.getListOfNationsAsString());
		} finally {
			System.setProperty("user.dir", userDir);
			FileProperties.setFileName(null);
		}
	}
}
