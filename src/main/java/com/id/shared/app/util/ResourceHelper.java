package com.id.shared.app.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Static helper that lists the resources sitting next to a class, taken either from a classes
 * directory or from a JAR.
 */
public class ResourceHelper {

    private ResourceHelper() {
    }

    /**
     * Lists the resources below a resource folder, including subfolders.
     * This is basically a brute-force implementation. Works for regular files
     * and also JARs.
     *
     * @param clazz loaded in some JAR or regular classes directory. Any class
     * from this JAR can used as reference.
     * @param path The resource folder; a leading "/" is removed. If NULL, the
     * package of clazz is used.
     * @param urlFilter A filter which is applied to the found resource names.
     * Might be NULL.
     * @return The URLs of the found resources.
     * @throws IllegalStateException If an I/O problem occurs.
     * @throws UnsupportedOperationException If clazz was loaded neither from a
     * file nor from a JAR.
     */
    public static Collection<URL> getResourceListing(Class<?> clazz, String path, Predicate<String> urlFilter) {
        try {
            if (path == null) {
                // A null path falls back to the folder of the class's package, e.g.
                // "com.id.shared.app.util" becomes "com/id/shared/app/util".
                path = clazz.getPackage().getName().replace('.', '/');
            }

            final String normPath = normalizePath(path);

            final String classPath = clazz.getName().replace('.', '/') + ".class";
            // check if we find a resource for class
            final URL systemResource = ClassLoader.getSystemResource(classPath);
            if (systemResource == null) {
                return Collections.emptyList();
            }
            if ("file".equals(systemResource.getProtocol())) {
                return getFileResourceListing(systemResource, classPath, normPath, urlFilter);
            } else if ("jar".equals(systemResource.getProtocol())) {
                return getJarResourceListing(systemResource, classPath, normPath, urlFilter);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Unexpected runtime exception.", ex);
        }
        // This is reached only when the class URL has a protocol other than "file" or "jar".
        throw new UnsupportedOperationException("Cannot list files for URL " + path);
    }

    /**
     * Maps the class names below a resource folder, including subfolders, to
     * their URLs. This is basically a brute-force implementation. Works for
     * regular files and also JARs.
     *
     * @param clazz loaded in some JAR or regular classes directory. Any class
     * from this JAR can used as reference.
     * @param path The resource folder; a leading "/" is removed. If NULL, the
     * package of clazz is used.
     * @param urlFilter An additional filter which is applied to the found
     * resource names. Might be NULL.
     * @return The class names mapped to the URLs of their class files.
     * @throws IllegalStateException If an I/O problem occurs.
     * @throws UnsupportedOperationException If clazz was loaded neither from a
     * file nor from a JAR.
     */
    public static Map<String, URL> getClassResourceMap(Class<?> clazz, String path, Predicate<String> urlFilter) {
        try {
            if (path == null) {
                path = clazz.getPackage().getName().replace('.', '/');
            }

            final String normPath = normalizePath(path);

            final String classPath = clazz.getName().replace('.', '/') + ".class";
            // check if we find a resource for class
            final URL systemResource = ClassLoader.getSystemResource(classPath);
            if (systemResource == null) {
                return Collections.emptyMap();
            }
            final Predicate<String> classUrlFilter = fn -> fn.endsWith(".class");
            // Every name must end in ".class". The caller's filter is only consulted for names
            // that pass that test.
            final Predicate<String> classAndAdditionalUrlFilter = urlFilter == null ? classUrlFilter : classUrlFilter.and(urlFilter);

            if ("file".equals(systemResource.getProtocol())) {
                return getClassResourceMapFromFile(systemResource, classPath, normPath, classAndAdditionalUrlFilter);
            } else if ("jar".equals(systemResource.getProtocol())) {
                return getClassResourceMapFromJar(systemResource, classPath, normPath, classAndAdditionalUrlFilter);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Unexpected runtime exception.", ex);
        }
        throw new UnsupportedOperationException("Cannot list files for URL " + path);
    }

    /**
     * Only one leading slash is removed. An empty path stays empty and, in a JAR, matches every
     * entry.
     */
    private static String normalizePath(String path) {
        String normPath;
        if (path.startsWith("/")) {
            normPath = path.substring(1);
        } else {
            normPath = path;
        }
        return normPath;
    }

    private static Collection<URL> getJarResourceListing(URL systemResource, String classPath, final String normPath, final Predicate<String> urlFilter) throws IOException {
        final String filePath = systemResource.getPath();
        // strip out only the JAR file
        final String jarPathPaketInnerPart = filePath.substring(0, filePath.length() - classPath.length());
        assert jarPathPaketInnerPart.startsWith("file:");
        assert jarPathPaketInnerPart.endsWith("!/");
        // Cuts the 5-character "file:" prefix and the 2-character "!/" tail, giving "/x/lib.jar",
        // then undoes URL escaping such as %20 for a space.
        final String jarUnescapedAndWithoutTail = URLDecoder.decode(jarPathPaketInnerPart.substring(5, jarPathPaketInnerPart.length() - 2), "UTF-8");

        try (final JarFile jarFile = new JarFile(jarUnescapedAndWithoutTail)) {
            final List<URL> result = new ArrayList<>();
            collectFilesFromJar(jarFile, jarPathPaketInnerPart, normPath, urlFilter, (fileName, url) -> result.add(url));

            return result;
        }
    }

    private static Map<String, URL> getClassResourceMapFromJar(URL systemResource, String classPath, final String normPath, final Predicate<String> urlFilter) throws IOException {
        final String filePath = systemResource.getPath();
        // strip out only the JAR file
        final String jarPathPaketInnerPart = filePath.substring(0, filePath.length() - classPath.length());
        assert jarPathPaketInnerPart.startsWith("file:");
        assert jarPathPaketInnerPart.endsWith("!/");
        final String jarUnescapedAndWithoutTail = URLDecoder.decode(jarPathPaketInnerPart.substring(5, jarPathPaketInnerPart.length() - 2), "UTF-8");

        try (final JarFile jarFile = new JarFile(jarUnescapedAndWithoutTail)) {
            final Map<String, URL> result = new LinkedHashMap<>();
            // The key comes from the entry name, so "com/id/Foo.class" becomes "com.id.Foo". The
            // LinkedHashMap keeps the JAR's entry order.
            collectFilesFromJar(jarFile, jarPathPaketInnerPart, normPath, urlFilter, (fileName, url) -> result.put(getClassNameFromRelPath(fileName), url));

            return result;
        }
    }

    private static void collectFilesFromJar(final JarFile jarFile, final String jarPathPaketInnerPart, final String normPath, final Predicate<String> urlFilter, final BiConsumer<String, URL> fileNameAndUrlConsumer) throws MalformedURLException {
        final Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            final JarEntry jarEntry = entries.nextElement();
            final String fileName = jarEntry.getName();
            // The folder test is a plain string prefix. "com/id" therefore also takes in
            // "com/idx/...", and directory entries are included if the filter accepts them.
            if (fileName.startsWith(normPath) && (urlFilter == null || urlFilter.test(fileName))) {
                fileNameAndUrlConsumer.accept(fileName, getJarURL(jarPathPaketInnerPart, jarEntry));
            }
        }
    }

    private static URL getJarURL(final String jarPathPaketInnerPart, final JarEntry jarEntry) throws MalformedURLException {
        // Produces, e.g., "jar:file:/x/lib.jar!/com/id/Foo.class". The URL is only text, so it
        // stays usable after the JarFile is closed.
        return new URL("jar", "", jarPathPaketInnerPart + jarEntry.getName());
    }

    private static Collection<URL> getFileResourceListing(URL systemResource, String classPath, final String normPath, final Predicate<String> urlFilter) throws IOException {
        final List<URL> result = new ArrayList<>();
        final String filePath = systemResource.getPath();

        // If the class file path does not end with the class path, the result is empty.
        if (filePath.endsWith(classPath)) {
            // strip out only the directory
            final String classDirPathPaketInnerPart = URLDecoder.decode(filePath.substring(0, filePath.length() - classPath.length()), "UTF-8");
            final String dirPath = classDirPathPaketInnerPart + normPath;

            collectURLsFromFile(classDirPathPaketInnerPart, new File(dirPath), urlFilter, (fileName, url) -> result.add(url));

        }

        return result;
    }

    private static Map<String, URL> getClassResourceMapFromFile(URL systemResource, String classPath, final String normPath, final Predicate<String> urlFilter) throws IOException {
        final Map<String, URL> result = new LinkedHashMap<>();
        final String filePath = systemResource.getPath();

        if (filePath.endsWith(classPath)) {
            // strip out only the directory
            final String classDirPathPaketInnerPart = URLDecoder.decode(filePath.substring(0, filePath.length() - classPath.length()), "UTF-8");
            // The root is canonicalized so its length matches the canonical file paths it is cut
            // from in collectURLsFromFile. The listing variant can skip this because it keeps only
            // the URLs.
            final String normalizedClassDirPathPaketInnerPart = new File(classDirPathPaketInnerPart).getCanonicalPath();
            final String dirPath = classDirPathPaketInnerPart + normPath;

            collectURLsFromFile(normalizedClassDirPathPaketInnerPart, new File(dirPath), urlFilter, (fileName, url) -> result.put(getClassNameFromRelPath(fileName), url));
        }

        return result;
    }

    private final static String EXTENSION_CLASS = ".class";

    private static String getClassNameFromRelPath(String relPath) {
        // remove extension
        if (relPath.endsWith(EXTENSION_CLASS)) {
            relPath = relPath.substring(0, relPath.length() - EXTENSION_CLASS.length());
        }
        // replace / with .
        return relPath.replace('/', '.');
    }

    private static void collectURLsFromFile(final String systemResourcePath, final File directory, final Predicate<String> urlFilter, final BiConsumer<String, URL> relFileNameAndUrlConsumer) throws IOException {
        // listFiles yields null for a missing path or for a plain file; nothing is collected then.
        final File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectURLsFromFile(systemResourcePath, file, urlFilter, relFileNameAndUrlConsumer);
            } else {
                // Unlike the JAR case, the filter here sees the absolute canonical path with "/"
                // separators. An endsWith test therefore behaves the same in both cases, but a
                // startsWith test does not.
                final String fileName = file.getCanonicalPath().replace(File.separatorChar, '/');
                if (urlFilter == null || urlFilter.test(fileName)) {
                    // The "+ 1" skips the separator after the root. Example: root "/p/classes" and
                    // file "/p/classes/com/id/Foo.class" give "com/id/Foo.class".
                    relFileNameAndUrlConsumer.accept(fileName.substring(systemResourcePath.length() + 1), new URL("file", "", file.getCanonicalPath()));
                }
            }
        }
    }
}
