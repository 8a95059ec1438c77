/*
 * Checks whether a file has changed, using the file's modification time as the date the
 * ModificationDateValidator base class works with. getInstance keeps one shared instance per File
 * in a static ConcurrentHashMap, while createInstance always builds a new, uncached one with a
 * warning timeout.
 */
package com.id.shared;

import com.id.shared.app.util.validation.ModificationDateValidator;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileValidity extends ModificationDateValidator {
	/**
	 * Cached for the whole process lifetime; entries are never removed.
	 */
	private static Map<File, FileValidity> fileValidityMap = new ConcurrentHashMap<File, FileValidity>();
	private final File file;
	
	public FileValidity(String filename) {
		this(new File(filename));
	}
	
	public FileValidity(File f) {
		this(f, -1);
	}
	
	
	public FileValidity(File f, long warningTimeout) {
		super(warningTimeout);
		if (f == null)
			throw new IllegalArgumentException("file == null");
		file = f;
		
		// Called only after file is assigned, because computeLastModified reads file.
		init();
	}
	
	public static FileValidity getInstance(File f) {
		FileValidity result = fileValidityMap.get(f);
		if (result == null) {
			result = new FileValidity(f);
			// If another thread stored an instance first, that stored one is returned and the one
			// built here is discarded.
			FileValidity stored = fileValidityMap.putIfAbsent(f, result);
			if (stored != null)
				result = stored;
		}
		return result;
	}

	@Override
	protected long computeLastModified() {
		return file.lastModified();
	}

	public File getFile() {
		return file;
	}

	public static FileValidity getInstance (String filename) {
		return getInstance(new File(filename));
	}
	
	public static boolean isOutdated(File f) {
		return getInstance(f).isOutdated();
	}
	
	public static FileValidity createInstance(URL resource, long warningTimeout) {
		// Only "file" URLs with a positive timeout give an instance; anything else gives null.
		// The URI path decodes percent escapes such as %20.
		if (warningTimeout > 0 && resource != null && "file".equals(resource.getProtocol())) {
			File f;
			try {
				String path = resource.toURI().getPath();
				f = new File(path != null ? path : resource.getPath());
			} catch (URISyntaxException e) {
				f = new File(resource.getPath());
			}
			return new FileValidity(f, warningTimeout);
		}
		return null;
	}
}
