package com.id.shared.app;

import com.id.shared.FileProperties;
import com.id.shared.app.util.LRUCache;
import com.id.shared.app.util.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that resolves translations per package. A lookup falls back to the default language,
 * then the global bundle, then the caller's default value.
 */
public class ResourceManager {
	private static final Logger logger = LoggerFactory.getLogger(ResourceManager.class);

	/**
	 * Shared by package bundles (key "resourceName_locale") and global bundles (key
	 * "language.global").
	 */
	private final LRUCache<String, ResourceBundle>	resourceBundles;
	private ClassLoader 							resourceClassLoader;

	private Locale defaultLocale = Locale.GERMAN;

	/**
	 * Holder idiom: the instance is built on the first instance() call, and class initialisation
	 * guarantees it is built once.
	 */
	private static class ResourceManagerHolder {
		private static final ResourceManager INSTANCE = new ResourceManager();
	}

	private final int	resourceBundleCacheSize	= 20;
	// possible product.type.usecase
	private final int	maxPackages				= 3;

	/**
	 * Matches "$R{key}" where the key contains no braces. "Press $R{rs_OK}" yields group 1
	 * "rs_OK".
	 */
	private final Pattern resourcePattern = Pattern.compile("\\$R\\{([^{}]*)\\}");




	private ResourceManager() {
		this(FileProperties.current().getProperty("RESOURCES_PATH"));
	}

	private ResourceManager(String path) {
		resourceBundles = new LRUCache<>(resourceBundleCacheSize, null);

		if(path != null) {
			File folder = new File(path);
			if(folder.isDirectory()) {
				try {
					URL url = folder.toURI().toURL();
					// The application loader is the parent, so getResources can return the folder
					// from the class path too.
					URLClassLoader urlcl = URLClassLoader.newInstance(new URL[] { url }, getClass().getClassLoader());
					this.resourceClassLoader = urlcl;
				} catch(Exception e) {
					logger.error(e.getMessage());
				}
			}
		}

		// Every failure path ends here, so resourceClassLoader is never null after construction.
		if(this.resourceClassLoader == null) {
			logger.error("no resource folder found, check parameter 'RESOURCES_PATH'");
			this.resourceClassLoader = getClass().getClassLoader();
		}
	}

	/**
	 * The accessor to the ResourceManager is only available per this static method. Every call will return the same
	 * instance.
	 *
	 * @return {@link ResourceManager ResourceManagers} singleton
	 */
	public static ResourceManager instance() {
		return ResourceManagerHolder.INSTANCE;
	}

	/**
	 *
	 * @param <T> any class
	 * @param clazz the class, whos package will be used to resolve resource file location
	 * @param key the key in the resource file which identifies a translations string
	 * @return the translated string for a given key; default locale is used
	 */
	public <T> String getString(Class<T> clazz, String key) {
		return getString(clazz, key, defaultLocale);
	}

	/**
	 *
	 * @param <T> any class
	 * @param clazz the class, whos package will be used to resolve resource file location
	 * @param key the key in the resource file which identifies a translations string
	 * @param locale identifies the resource file and specific translation
	 * @return the translated string for a given key; specific locale is used; default locale is used if locale specific resource file is missing
	 */
	public <T> String getString(Class<T> clazz, String key, Locale locale) {
		return getStringWithDefault(clazz, key, locale, "");
	}

	/**
	 *
	 * @param <T> any class
	 * @param clazz the class, whos package will be used to resolve resource file location
	 * @param key the key in the resource file which identifies a translations string
	 * @param locale identifies the resource file and specific translation
	 * @param defaultValue returned if no value can be retrieved from the resource file or the global resource file
	 * @return the translated string for a given key; specific locale is used; default locale is used if locale specific resource file is missing; falls back to the global resource file, then to the default value
	 */
	public <T> String getStringWithDefault(Class<T> clazz, String key, Locale locale, String defaultValue) {
		String res = defaultValue;
		if(TextUtils.isEmpty(key)) {
			logger.error("error in ResourceManager: empty key");
			return res;
		}
		if(locale == null) {
			logger.error("error in ResourceManager: locale is null");
			return res;
		}
		if(clazz == null) {
			res = getGlobalString(key, locale, defaultValue);
			return res;
		}
		String resourceName = getResourceName(clazz, locale);
		if(resourceName == null) {
			return res;
		}
		ResourceBundle resourceBundle;
		// A package reducing to "shared.app" with Locale.GERMAN gives resourceName
		// "de.shared.app.app" and cache key "de.shared.app.app_de".
		String resourceBundleCacheKey = resourceName + "_" + locale.toString();
		resourceBundle = resourceBundles.get(resourceBundleCacheKey);
		if(resourceBundle == null) {
			try {
				// Without the last segment the base is a folder path such as "de/shared/app/". Its
				// last part, "app", is the bundle name inside each folder.
				String base = getResourceName(clazz, locale, false).replace('.', '/');
				String[] baseParts = base.split("/");
				List<URL> folders = null;
				if (baseParts.length > 0) {
					folders = new ArrayList<>();
					try {
						Enumeration<URL> resources = resourceClassLoader.getResources(base);
						while (resources.hasMoreElements()) {
							folders.add(resources.nextElement());
						}
					} catch (IOException ex) {
						logger.error("Unexpected IO exception", ex);
					}
				}
				// the same package folder exists in several locations: merge their bundles
				if (folders != null && folders.size() > 1)
					resourceBundle = new MultiResourceBundle(baseParts[baseParts.length - 1], locale, folders);
				else
					resourceBundle = ResourceBundle.getBundle(resourceName, locale, resourceClassLoader);
				// Only loaded bundles are cached, so a missing bundle is searched for again on
				// every call.
				resourceBundles.put(resourceBundleCacheKey, resourceBundle);
			} catch(MissingResourceException e) {
				logger.warn("missing resource '" + resourceBundleCacheKey + "'.");
				// Falls back only to a different language, so the recursive call cannot recurse
				// again.
				if(!locale.getLanguage().equals(defaultLocale.getLanguage()))
					return getStringWithDefault(clazz, key, defaultLocale, defaultValue);
			} catch(NullPointerException e) {
				logger.error(e.getMessage());
			}
		}
		if(resourceBundle != null) {
			try {
				// Any lookup failure, including a key missing from a MultiResourceBundle, falls
				// through to the global bundle.
				return resourceBundle.getString(key);
			} catch(Exception e) {
				logger.warn("error at resource='" + resourceName + "', locale='" + locale.toString() + "' and key='" + key + "'");
			}
		}
		res = getGlobalString(key, locale, defaultValue);
		return res;
	}

	/**
	 *
	 * @param <T> any class
	 * @param clazz the class, whos package will be used to resolve resource file location
	 * @param key the key in the resource file which identifies a translations string
	 * @param locale identifies the resource file and specific translation
	 * @param parameters either a comma separated list of objects or a object array containing objects to replace the place holders in the returned string; place holders are specified as in {@link String#format(Locale, String, Object...)}
	 * @return the formatted translation, or an empty string if it cannot be formatted
	 */
	public <T> String getString(Class<T> clazz, String key, Locale locale, Object... parameters) {
		return getStringWithArgs(clazz, key, locale, "", parameters);
	}

	/**
	 *
	 * @param <T> any class
	 * @param clazz the class, whos package will be used to resolve resource file location
	 * @param key the key in the resource file which identifies a translations string
	 * @param locale identifies the resource file and specific translation
	 * @param defaultValue used as pattern if we are unable to retrieve a value from the resource file
	 * @param parameters either a comma separated list of objects or a object array containing objects to replace the place holders in the returned string; place holders are specified as in {@link String#format(Locale, String, Object...)}
	 * @return the formatted translation, or an empty string if it cannot be formatted
	 */
	public <T> String getStringWithArgs(Class<T> clazz, String key, Locale locale, String defaultValue, Object... parameters) {
		String pattern = getStringWithDefault(clazz, key, locale, defaultValue);
		// An empty pattern is returned unformatted. A format error yields "", not defaultValue.
		if(!TextUtils.isEmpty(pattern)) {
			try {
				return String.format(locale, pattern, parameters);
			} catch(IllegalFormatException e) {
				logger.error("error in ResourceManager: illegal format at key '" + key + "'");
				return "";
			}
		}
		return pattern;
	}

	public String translateResources(Class<?> callingClass, String original, Locale language)
	{
		final StringBuffer buff = new StringBuffer();
		if(original != null)
		{
			Matcher matcher = resourcePattern.matcher(original);
			while(matcher.find())
			{
				final String id = matcher.group(1);
				// A null default means a placeholder with no value gets no appendReplacement call.
				// The next append then copies it verbatim, e.g. "a $R{x} b" stays unchanged.
				final String replacement = getStringWithDefault(callingClass, id, language, null);
				if(replacement != null)
				{
					// Quoting keeps "$" and "\" in translations literal.
					matcher = matcher.appendReplacement(buff, Matcher.quoteReplacement(replacement));
				}
			}
			matcher.appendTail(buff);
		}
		// A null original yields "".
		return buff.toString();
	}

	/**
	 *
	 * @param <T> any class
	 * @param key the key in the resource file which identifies a translations string
	 * @param locale identifies the global resource file and specific translation
	 * @return the translation from the global resource file, or an empty string
	 */
	public <T> String getGlobalString(String key, Locale locale) {
		return getGlobalString(key, locale, "");
	}

	/**
	 *
	 * @param <T> any arbitrary class
	 * @param key the key in the resource file which identifies a translations string
	 * @param locale identifies the global resource file and specific translation
	 * @param defaultValue always returns the default value if we are unable to retrieve a value from the resource file
	 * @return the translation from the global resource file, or the default value
	 */
	public <T> String getGlobalString(String key, Locale locale, String defaultValue) {
		ResourceBundle bundle = getGlobalResourceBundle(locale);
		if(bundle != null) {
			try {
				return bundle.getString(key);
			} catch(Exception e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * Create the resource file name from a passed object, we will use the name as it is in the package, with a locale string added
	 * in the form: language.folder.folder...
	 *
	 * @param <T> any class
	 * @param clazz sample class to resolve its package from
	 * @param locale optional, its language will be used for lookup of a specific resource file
	 * @return the resource name
	 */
	private <T> String getResourceName(Class<T> clazz, Locale locale) {
		return getResourceName(clazz, locale, true);
	}

	private <T> String getResourceName(Class<T> clazz, Locale locale, boolean includeLast) {
		if(clazz == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		String packageName = clazz.getPackage().getName().toLowerCase();
		if(packageName.startsWith("com.id."))
		{
			packageName = TextUtils.deleteSubString(packageName, "com.id.");
		}
		if(locale != null) {
			builder.append(locale.getLanguage());
		} else {
			builder.append(defaultLocale.getLanguage());
		}
		if(builder.length() > 0)
			builder.append(".");
		// The limit keeps any deeper segments in one trailing element, and the loop uses at most
		// the first three.
		String[] packageSegments = packageName.split("[.]", maxPackages + 1);
		int i = 0;
		while(packageSegments.length > i && i < maxPackages) {
			builder.append(packageSegments[i]).append(".");
			i++;
		}

		if(includeLast) {
			// Repeats the last used segment. "a.b.c.d" gives "de.a.b.c.c", and "shared.app" gives
			// "de.shared.app.app".
			builder.append(packageSegments[i - 1]);
		}
		return builder.toString();
	}

	private ResourceBundle getGlobalResourceBundle(Locale locale) {
		// The language is already in the name, so the empty locale asks for the file without a
		// locale suffix.
		String globalBundleName = locale.getLanguage() + "." + "global";
		ResourceBundle bundle = resourceBundles.get(globalBundleName);
		if(bundle == null) {
			try {
                bundle = ResourceBundle.getBundle(globalBundleName, new Locale(""), this.resourceClassLoader);
				resourceBundles.put(globalBundleName, bundle);
			} catch(Exception e) {
				logger.error(e.getMessage());
				return null;
			}
		}
		return bundle;
	}

	public void setDefaultLocale(Locale defaultLocale) {
		// A null value leaves the current default unchanged.
		if(defaultLocale == null)
		{
			return;
		}
		this.defaultLocale = defaultLocale;
	}
}
