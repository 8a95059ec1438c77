/*
 * Exercises the configuration helpers. UserProperties are stored per user in a file named after
 * the login name in user.home. JacorbProperties are read from a given file, PropertyUtils resolves
 * placeholders and extracts typed values, BeanFromPropertiesConfigurator builds beans from
 * prefixed keys, and FileValidity notices a changed file. The user settings and user.home are
 * process-wide, so the first test swaps user.home and restores it in finally.
 */
package com.id.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesTest {

	@Test
	@SuppressWarnings("deprecation")
	void userPropertiesAreSharedAndSavedInTheHomeDirectory(@TempDir Path home) throws Exception {
		String oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			UserProperties.current().setIntProperty("window.x", 17);
			// Another instance reads the shared settings through its get.
			assertEquals(17, new UserProperties().getIntProperty("window.x", 0));
			assertTrue(UserProperties.current().save());
			Properties saved = new Properties();
			// The saved file is "<login name>.properties" directly in the swapped home directory.
			saved.load(Files.newInputStream(home.resolve(UserProperties.getLoginName() + ".properties")));
			assertEquals("17", saved.getProperty("window.x"));
		} finally {
			// Emptied so that no later finalize saves it into the real home directory.
			UserProperties.current().clear();
			System.setProperty("user.home", oldHome);
		}
	}

	@Test
	void jacorbPropertiesReadTheirFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("client.properties");
		Files.writeString(file, "ORBInitRef.port=x\nweb=TRUE\n");
		JacorbProperties props = new JacorbProperties(file.toString());
		// "TRUE" in upper case still reads as true.
		assertTrue(props.getBoolProperty("web", false));
		// "x" is not a number, so the default 3 comes back.
		assertEquals(3, props.getIntProperty("ORBInitRef.port", 3));
	}

	@Test
	void propertyUtilsResolveAndExtract() {
		Properties props = new Properties();
		props.setProperty("a", "${b}/x");
		props.setProperty("b", "root");
		props.setProperty("n", " 42 ");
		props.setProperty("pairs", "k1=v1;k\\;2=v=2");
		// Placeholders nest: "${a}" gives "${b}/x", then b gives "root", so "<${a}>" becomes
		// "<root/x>".
		assertEquals("<root/x>", PropertyUtils.resolvePlaceHolder(props, "<${a}>"));
		// An unknown placeholder makes the whole result null rather than leaving the text as it
		// is.
		assertNull(PropertyUtils.resolvePlaceHolder(props, "${missing}"));
		// The spaces around " 42 " are trimmed before parsing.
		assertEquals(42, PropertyUtils.extractIntegerProperty("n", props, 0));
		// Key "a" holds non-numeric text, so the default 7 is returned.
		assertEquals(7L, PropertyUtils.extractLongProperty("a", props, 7L));
		Map<String, String> pairs = PropertyUtils.extractKeyValuePairs("pairs", props, ';', '\\');
		assertEquals("v1", pairs.get("k1"));
		// The separator ';' escaped by '\' stays part of the key "k;2" instead of splitting the
		// pair.
		assertEquals("v2", pairs.get("k;2"));
	}

	public static class Bean {
		private String url;
		private int size;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}
	}

	@Test
	void beansAreBuiltFromPrefixedKeys() {
		Properties props = new Properties();
		props.setProperty("p.b.class", Bean.class.getName());
		props.setProperty("p.b.url", "http://127.0.0.1/");
		props.setProperty("p.b.size", "3");
		props.setProperty("p.nobean.url", "ignored");
		props.setProperty("q.c.class", Bean.class.getName());
		// Only entries under prefix "p" that have a ".class" key become beans: "p.nobean" has no
		// class and "q.c" has another prefix, which leaves one bean.
		List<Object> beans = new BeanFromPropertiesConfigurator(props).getBeans("p");
		assertEquals(1, beans.size());
		Bean bean = (Bean) beans.get(0);
		// The other keys of "p.b" are passed to the bean's setters, with "3" converted to an int
		// for setSize.
		assertEquals("http://127.0.0.1/", bean.getUrl());
		assertEquals(3, bean.getSize());
	}

	@Test
	void fileValidityNoticesAChangeOnce(@TempDir Path dir) throws Exception {
		File file = Files.writeString(dir.resolve("conf.txt"), "x").toFile();
		FileValidity validity = new FileValidity(file, 0);
		assertFalse(validity.isOutdated());
		// Moving the modification time forward by five seconds makes the file look changed.
		assertTrue(file.setLastModified(file.lastModified() + 5000));
		Thread.sleep(2);
		assertTrue(validity.isOutdated());
		Thread.sleep(2);
		// A second check after the same change gives false, so a change is reported only once.
		assertFalse(validity.isOutdated());
	}
}
