package com.id.shared;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * File helpers.
 */
public class FileUtils {

	public static final String FILE_SEPARATOR = File.separator;

	/**
	 * The file read in its detected encoding (see detectEncoding).
	 */
	public static String fileContent(File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		return decode(bytes, detectEncoding(bytes));
	}

	/**
	 * The file read in charset; a leading byte order mark is dropped.
	 */
	public static String fileContent(File file, Charset charset) throws IOException {
		return decode(Files.readAllBytes(file.toPath()), charset);
	}

	private static String decode(byte[] bytes, Charset charset) {
		String content = new String(bytes, charset);
		return content.startsWith("\uFEFF") ? content.substring(1) : content;
	}

	/**
	 * UTF-8 or UTF-16 when the file starts with their byte order mark, UTF-8 when it decodes as
	 * such, else ISO-8859-1; null when the file cannot be read.
	 */
	public static Charset detectEncoding(File file) {
		try {
			return detectEncoding(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			return null;
		}
	}

	private static Charset detectEncoding(byte[] bytes) {
		if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xef && (bytes[1] & 0xff) == 0xbb && (bytes[2] & 0xff) == 0xbf)
			return StandardCharsets.UTF_8;
		if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xfe && (bytes[1] & 0xff) == 0xff)
			return StandardCharsets.UTF_16BE;
		if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xfe)
			return StandardCharsets.UTF_16LE;
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
			return StandardCharsets.UTF_8;
		} catch (CharacterCodingException e) {
			return StandardCharsets.ISO_8859_1;
		}
	}

	/**
	 * Writes the text in the platform's encoding, replacing the file.
	 */
	public static void writeStringToFile(File file, String text) throws IOException {
		writeStringToFile(file, text, Charset.defaultCharset().name(), false);
	}

	public static void writeStringToFile(File file, String text, String encoding, boolean append) throws IOException {
		Files.write(file.toPath(), text.getBytes(encoding), StandardOpenOption.CREATE,
				append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
	}

	/**
	 * Copies the file, replacing the target.
	 */
	public static void copy(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static File[] searchFiles(File dir, String pattern) {
		return searchFiles(dir, pattern, false);
	}

	/**
	 * The files in dir (and, if recursive, below it) whose names match the pattern, in which * stands
	 * for any characters and ? for one; a null pattern matches every file. null when dir is no
	 * directory.
	 */
	public static File[] searchFiles(File dir, String pattern, boolean recursive) {
		if (dir == null || !dir.isDirectory())
			return null;
		Pattern regex = null;
		if (pattern != null) {
			StringBuilder sb = new StringBuilder();
			for (String part : pattern.split("((?<=[*?])|(?=[*?]))"))
				sb.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
			regex = Pattern.compile(sb.toString());
		}
		List<File> found = new ArrayList<File>();
		search(dir, regex, recursive, found);
		return found.toArray(new File[found.size()]);
	}

	private static void search(File dir, Pattern regex, boolean recursive, List<File> found) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				if (recursive)
					search(f, regex, recursive, found);
			} else if (regex == null || regex.matcher(f.getName()).matches()) {
				found.add(f);
			}
		}
	}
}
