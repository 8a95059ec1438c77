/*
 * Builds resource folders per language and package under a temporary directory named by
 * RESOURCES_PATH, and checks how ResourceManager finds strings. It looks in the package bundle of
 * the language asked for, then the German package bundle, then the global bundle, and also applies
 * format arguments and $R{...} references. A second test checks that MultiResourceBundle merges
 * bundles from several folder URLs.
 */
package com.id.shared.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.id.shared.FileProperties;

class ResourceManagerTest
{
	@TempDir
	Path dir;

	private Path write(String name, String text) throws IOException
	{
		Path file = dir.resolve(name);
		// The subfolders in name are created first.
		Files.createDirectories(file.getParent());
		// bundle files are read as UTF-8 since Java 9
		return Files.writeString(file, text, StandardCharsets.UTF_8);
	}

	@Test
	void looksUpPerPackageWithGermanAndGlobalFallbacks() throws Exception
	{
		Path resources = dir.resolve("res");
		// For ResourceManager's package the bundle lies at shared/app/app.properties inside each
		// language folder.
		write("res/de/shared/app/app.properties", "rs_OK=Jawohl\nzahl=%d Tage\ndialog=$R{rs_OK} oder $R{rs_CANCEL}, $R{fehlt}\n");
		write("res/en/shared/app/app.properties", "rs_OK=Okay\n");
		write("res/de/global.properties", "rs_CANCEL=Abbrechen\n");
		write("res/fr/global.properties", "rs_CANCEL=Annuler\n");
		Path settings = write("settings.properties", "RESOURCES_PATH=" + resources.toString().replace('\\', '/') + "\n");
		FileProperties.setFileName(settings.toString());
		try {
			ResourceManager rm = ResourceManager.instance();
			// With no locale given, the German bundle answers.
			assertEquals("Jawohl", rm.getString(ResourceManager.class, ResourceKeys.KEY_OK));
			assertEquals("Okay", rm.getString(ResourceManager.class, ResourceKeys.KEY_OK, Locale.ENGLISH));
			// no French bundle for the package: the German one
			assertEquals("Jawohl", rm.getString(ResourceManager.class, ResourceKeys.KEY_OK, Locale.FRENCH));
			// not in the package bundle: the global one of the language asked for
			assertEquals("Abbrechen", rm.getString(ResourceManager.class, ResourceKeys.KEY_CANCEL));
			assertEquals("Annuler", rm.getStringWithDefault(null, ResourceKeys.KEY_CANCEL, Locale.FRENCH, "-"));
			// A key found in no bundle gives the default "-".
			assertEquals("-", rm.getStringWithDefault(ResourceManager.class, "fehlt", Locale.GERMAN, "-"));
			// "%d Tage" formatted with 3 gives "3 Tage".
			assertEquals("3 Tage", rm.getString(ResourceManager.class, "zahl", Locale.GERMAN, 3));

			String dialog = rm.getString(ResourceManager.class, "dialog");
			// Known references are replaced, and the unknown $R{fehlt} stays as it is.
			assertEquals("Jawohl oder Abbrechen, $R{fehlt}", rm.translateResources(ResourceManager.class, dialog, Locale.GERMAN));
		} finally {
			FileProperties.setFileName(null);
		}
	}

	@Test
	void multiBundleTakesEachKeyFromTheFirstFolderHoldingIt() throws Exception
	{
		Path first = write("a/texte.properties", "eins=A1\n").getParent();
		Path second = write("b/texte_de.properties", "eins=B1\nzwei=B2\n").getParent();
		Path empty = Files.createDirectories(dir.resolve("c"));
		MultiResourceBundle bundle = new MultiResourceBundle("texte", Locale.GERMAN,
				List.of(first.toUri().toURL(), second.toUri().toURL(), empty.toUri().toURL()));
		assertEquals("A1", bundle.getString("eins"));
		assertEquals("B2", bundle.getString("zwei"));
		// Folder c has no "texte" bundle and is the single one counted as missing.
		assertTrue(bundle.hasMissingResourceBundles());
		assertEquals(1, bundle.getMissingBundles().size());
		// A key that no folder holds throws MissingResourceException.
		assertThrows(java.util.MissingResourceException.class, () -> bundle.getString("drei"));
	}
}
