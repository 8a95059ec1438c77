package com.id.shared.app.rules.arden;

import com.id.shared.FileProperties;
import com.id.shared.app.util.TextUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ArdenHostInterfaces which have to be registered here must have a property
 * which points in the application's properties to the actual MLM Manager which
 * will be needed.
 *
 */
public final class ArdenHostInterfaceHolder {

	/**
	 * Maps class name to property name. It is static, so registrations are shared by every caller.
	 */
	private static final ConcurrentMap<String, String> propertyNames = new ConcurrentHashMap<String, String>();
	private static final Logger logger = LoggerFactory.getLogger(ArdenHostInterfaceHolder.class);
	/**
	 * Registration and lookup are static. The instance is only needed for the get methods.
	 */
	private static final ArdenHostInterfaceHolder instance = new ArdenHostInterfaceHolder();

	private ArdenHostInterfaceHolder() {
	}

	/**
	 * Registers a specific ArdenHostInterface to have a property name which
	 * will provide the Arden Rule holder name...
	 *
	 * @param className The name of the class which provides the ArdenHostInterface so that we are able to
	 *            instantiate it via reflection...
	 * @param dirProperty The name of the property in the FileProperties which points to the path of the Arden MLM
	 *            handle.
	 * @return If this was a new insert or not...
	 * @throws IllegalArgumentException if className or dirProperty equals null.
	 */
	public static boolean registerEngine(String className, String dirProperty) {
		if (className == null)
			throw new IllegalArgumentException("className must not be null");
		if (dirProperty == null)
			throw new IllegalArgumentException("dirProperty must not be null");
		// The first registration wins. A second one for the same class keeps the old property and
		// returns false. The explicit checks replace the NullPointerException ConcurrentHashMap
		// throws on null.
		return propertyNames.putIfAbsent(className, dirProperty) == null;
	}

	/**
	 * Makes the class itself unknown to the holder.
	 *
	 * @param className The name of the class which provides the ArdenHostInterface you do not want to be known by it
	 *            any more...
	 * @return Returns the state if one mapping was removed.
	 * @throws IllegalArgumentException if className equals null.
	 */
	public static boolean unregisterEngine(String className) {
		if (className == null)
			throw new IllegalArgumentException("className must not be null");
		return null != propertyNames.remove(className);
	}

	/**
	 *
	 * @return The set of registered class names
	 */
	public static Collection<String> getEngineNames() {
		// A read-only live view, so later registrations and removals show up in it.
		return Collections.unmodifiableCollection(propertyNames.keySet());
	}

	/**
	 *
	 * @param c The Class providing the ArdenHostInterface
	 * @return The name of the Property in the FileProperties which points to the MLM Handle...
	 * @see #getPropertyName(java.lang.String)
	 */
	public static String getPropertyName(Class<? extends IDArdenHostInterface> c) {
		return getPropertyName(c.getName());
	}

	/**
	 * Gets the name of the property from this ArdenHostInterface's property name...
	 *
	 * @param className The name of the class which we want to know the properties name, which contains information about the Arden MLM handles path...
	 * @return The name of the Property in the FileProperties which points to the MLM Handle...
	 * @see #getPropertyName(java.lang.Class)
	 */
	public static String getPropertyName(String className) {
		// Null for an unregistered class. A null className throws, as ConcurrentHashMap does not
		// allow null keys.
		return propertyNames.get(className);
	}

	/**
	 * Gets the path to a mlm handle which is set in the property for a specific ArdenHostInterface...
	 *
	 * @param c
	 * @param defaultValue Might give the outcome of this function... set by the property.
	 * @return The path to the Arden MLM handle.
	 * @see FileProperties
	 */
	public static String getMLMHandlePath(Class<? extends IDArdenHostInterface> c, String defaultValue) {
		return getMLMHandlePath(c.getName(), defaultValue);
	}

	/**
	 * Gets the path to a mlm handle which is set in the property for a specific ArdenHostInterface...
	 *
	 * @param className
	 * @param defaultValue Might give the outcome of this function... set by the property.
	 * @return The path to the Arden MLM handle, or null if no property is registered for the class.
	 * @see FileProperties
	 */
	public static String getMLMHandlePath(String className, String defaultValue) {
		String propName = getPropertyName(className);
		// Without a registered property name, null is returned and defaultValue is not used.
		if (TextUtils.isEmpty(propName)) {
			return null;
		}
		// defaultValue only applies when the property name is registered but the property itself
		// is not set.
		return FileProperties.current().getProperty(propName, defaultValue);
	}

	public static ArdenHostInterfaceHolder getInstance() {
		return instance;
	}

	public <T extends IDArdenHostInterface> T get(Class<T> clazz) {
		// Every call creates a new instance. Nothing is cached.
		return createEngine(clazz, clazz.getName());
	}

	private <T extends IDArdenHostInterface> T createEngine(Class<T> clazz, String className) {
		IDArdenHostInterface ret = null;
		try {
			// Needs an accessible no-argument constructor. A class that is no IDArdenHostInterface
			// fails the cast here and ends as a logged null. Errors such as a failed static
			// initializer are not caught.
			ret = clazz.newInstance();
			// A name set by the constructor is kept. Otherwise the class name gives the engine a
			// name for logging.
			if (ret.getName() == null) {
				ret.setName(className);
			}
		} catch (Exception e) {
			logger.error(String.format("Instantiation of ArdenHostInterface '%s' failed.", clazz.getName()), e);
			ret = null;
		}
		return (T) ret;
	}

	/**
	 * Reads and gets the arden engine to use.
	 *
	 * @return The engine which shall be used in later steps for reading and
	 * compiling ARDEN MLM rules.
	 */
	public synchronized <T extends IDArdenHostInterface> T get(String className) {
		// Locks only this overload. get(Class) itself is not synchronized.
		T ret = null;
		try {
			ret = get((Class<T>) Class.forName(className));
		} catch (Exception ex) {
			// An unknown class name gives null after a warning.
			logger.warn(String.format("No arden engine for name '%s'", className), ex);
		}
		return ret;
	}

}
