/*
 * Scans every java.class.path entry for class files under com/id/: directories by walking the
 * tree, jars by listing their entries. The names go into a sorted set, so a class found in several
 * entries is counted once. Each name is then loaded without initialization, and only public,
 * concrete Service implementations are instantiated through their public no-argument constructor.
 * Entries that cannot be read and classes that cannot be loaded are logged and skipped, so the
 * result holds only what could be built.
 */
package com.id.idlogik.serviceids;

import com.id.idlogik.app.Service;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the server services on the class path: every concrete public class below com.id that
 * implements {@link Service} and has a public no-argument constructor, in directories and jars of
 * java.class.path.
 */
public class IDLOGIKServiceClassFinder {

	private static final Logger logger = LoggerFactory.getLogger(IDLOGIKServiceClassFinder.class);

	private static final String PACKAGE_PATH = "com/id/";

	/**
	 * @return one new instance of each service class found, ordered by class name
	 */
	public Collection<Service> getAllIDLOGIKServiceInstances() {
		TreeSet<String> classNames = new TreeSet<String>();
		// An unset property gives "", which splits into a single empty entry that the next check
		// skips.
		for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
			if (entry.isEmpty()) {
				continue;
			}
			File f = new File(entry);
			// Entries that are neither a directory nor a file, such as paths that do not exist,
			// are passed over.
			try {
				if (f.isDirectory()) {
					addFromDirectory(f.toPath(), classNames);
				} else if (f.isFile()) {
					addFromJar(f, classNames);
				}
			} catch (IOException e) {
				logger.warn("Class path entry not readable: " + entry, e);
			}
		}

		List<Service> services = new ArrayList<Service>();
		ClassLoader loader = IDLOGIKServiceClassFinder.class.getClassLoader();
		for (String name : classNames) {
			try {
				// initialize=false keeps static initializers of classes that turn out not to be
				// services from running; newInstance initializes the ones kept.
				Class<?> c = Class.forName(name, false, loader);
				if (!Service.class.isAssignableFrom(c) || c.isInterface() || Modifier.isAbstract(c.getModifiers())
						|| !Modifier.isPublic(c.getModifiers())) {
					continue;
				}
				Constructor<?> constructor = c.getConstructor();
				services.add((Service) constructor.newInstance());
			} catch (NoSuchMethodException e) {
				logger.warn("Service class without public no-argument constructor: " + name);
			} catch (Exception | LinkageError e) {
				logger.debug("Class skipped: " + name, e);
			}
		}
		return services;
	}

	private static void addFromDirectory(Path root, Collection<String> classNames) throws IOException {
		// Only the tree below com/id is walked, but names are made relative to root, so
		// com/id/x/Foo.class gives com.id.x.Foo.
		Path base = root.resolve(PACKAGE_PATH);
		if (!Files.isDirectory(base)) {
			return;
		}
		try (Stream<Path> files = Files.walk(base)) {
			files.filter(p -> p.toString().endsWith(".class"))
					.forEach(p -> addClassName(root.relativize(p).toString().replace(File.separatorChar, '/'), classNames));
		}
	}

	private static void addFromJar(File jar, Collection<String> classNames) throws IOException {
		try (JarFile jf = new JarFile(jar)) {
			Enumeration<JarEntry> entries = jf.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.startsWith(PACKAGE_PATH) && name.endsWith(".class")) {
					addClassName(name, classNames);
				}
			}
		}
	}

	private static void addClassName(String path, Collection<String> classNames) {
		// Strips .class and turns every / into a dot: com/id/a/B$C.class gives com.id.a.B$C, so
		// nested classes are tried as well.
		classNames.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
	}
}
