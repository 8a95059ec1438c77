/*
 * Creates one shared instance that builds a private logger tree under the name prefix
 * "CustomLoggerRoot." and hands out loggers from it, keyed by a class name or a package prefix. On
 * request it attaches Swing text-area appenders and daily log file appenders to those loggers. The
 * constructor makes the local root logger non-additive and forwards its WARN and above events
 * asynchronously to the root logger's appenders. Each Swing appender carries a switchable deny-all
 * filter. Loggers registered in usingAncestorAppenderMap get that filter enabled once an effective
 * ancestor also holds a Swing appender, so the descendant's display stops showing output.
 */
package com.id.shared.log.log4j;

import com.id.shared.app.util.TextUtils;
import com.id.shared.log.AbstractCustomLoggingManager;
import com.id.shared.log.CustomLogging;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.AsyncAppender;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.DenyAllFilter;
import org.apache.logging.log4j.core.filter.ThresholdFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class CustomLoggingManagerImpl extends AbstractCustomLoggingManager {

	/**
	 * Prepended to every logger name handed out; with the dot stripped it is the local root's own
	 * name, so every handed-out name starts with the local root's name followed by a dot.
	 */
	private static final String LOGGER_NAME_PREFIX = CustomLogger.class.getSimpleName() + "Root."; // endet mit einem Punkt
	/**
	 * Used for Swing and file appenders when no pattern is given and the level is named PROSA; it
	 * contains both %d and %m, so it passes the file appender's layout checks.
	 */
	private static final String DEFAULT_PROSA_PATTERN = "%d{dd.MM.yyyy HH:mm} %m%n";
	/**
	 * Lazily created shared instance, guarded by MUTEX.
	 */
	private static CustomLoggingManagerImpl current = null;
	private static final Object MUTEX = new Object();
	private final CustomLogger localRootLogger;
	/**
	 * Maps a logger name to the switch filter of the Swing appender added for it with
	 * filterAtPrimaryLevel set; enabling a filter silences only that appender.
	 */
	private final Map<String, SwitchFilter> usingAncestorAppenderMap;
    private static final boolean DEBUG_MODE = false;

	// ---------------------- Konstruktion -----------------------

	// ------------------------------------------------------------------------
	private CustomLoggingManagerImpl() {
		// Strips the trailing dot, so the local root is named "CustomLoggerRoot" and handed-out
		// names such as "CustomLoggerRoot.x" sit below it in Log4j's dotted naming.
		this.localRootLogger = (CustomLogger) CustomLogger.getLogger(LOGGER_NAME_PREFIX.substring(0, LOGGER_NAME_PREFIX.length() - 1));
		Logger l = this.localRootLogger.getLogger();
		// Non-additive, so events logged here do not propagate to ancestor configurations and
		// reach the root's appenders through the forwarder added below.
		l.setAdditive(false);
		Logger root = l.getContext().getRootLogger();
		// Copies the root's configured references into a local ordered set, which the next step
		// extends and the forwarder then receives.
		Collection<AppenderRef> appenderRefs = new LinkedHashSet<>(root.get().getAppenderRefs());
		Set<String> appenderRefNames = appenderRefs.stream().map(AppenderRef::getRef).collect(Collectors.toSet());
		// add references to the root's appenders that are not referenced by its configuration yet
		root.getAppenders().keySet().stream() //
				.filter(n -> !appenderRefNames.contains(n)) //
				.map(n -> AppenderRef.createAppenderRef(n, null, null)).collect(Collectors.toCollection(() -> appenderRefs));
		// The collector's supplier returns appenderRefs itself, so the stream above adds the extra
		// references straight into that set. If the root has neither configured references nor
		// appenders, no forwarder is built.
		if (!appenderRefs.isEmpty()) {
			// the non-additive local root logger forwards its WARN and above messages asynchronously
			// to all appenders of the root logger
			AsyncAppender asynchForwarder = AsyncAppender.newBuilder().setName(LOGGER_NAME_PREFIX + "ForwardAsynchAppender") //
					.setConfiguration(root.getContext().getConfiguration()) //
					.setAppenderRefs(appenderRefs.toArray(new AppenderRef[appenderRefs.size()])).build();
			// Started before it is attached, because Log4j expects an appender to be running when
			// events arrive.
			asynchForwarder.start();
			// Attached with level WARN and no filter, so only events of WARN severity or higher
			// get forwarded.
			l.get().addAppender(asynchForwarder, Level.WARN, null);

		} // end if (!appenderRefs.isEmpty())
		// Wrapped as a synchronized map; streaming over it still needs the explicit lock taken in
		// switchOffRegisteredDescendantAppenders.
		this.usingAncestorAppenderMap = Collections.synchronizedMap(new HashMap<>());
	}

	// ------------------------------------------------------------------
	public static CustomLoggingManagerImpl getInstance() {
		// The check and the creation both run under MUTEX, so the constructor, which adds an
		// appender to the local root, runs at most once.
		synchronized (MUTEX) {
			if (current == null) {
				current = new CustomLoggingManagerImpl();
			} // end if
			return current;
		} // end synchronized
	}

	@SuppressWarnings("rawtypes")
	@Override
	public CustomLogging getCustomLogging(Class usingClass) throws NullPointerException {
		// Returns the logger named by the prefix plus the fully qualified class name; for example,
		// com.a.B becomes "CustomLoggerRoot.com.a.B".
		return getCustomLogger(usingClass);
	}

	@Override
	public CustomLogging getCustomLogging(String packagePrefix) throws NullPointerException, IllegalArgumentException {
		return getCustomLogger(packagePrefix);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public CustomLogging getCustomLogging(Class usingClass, String level) throws NullPointerException {
		// Unlike addSwingLogging, this does not validate the level string: Level.toLevel turns
		// null or unknown names into DEBUG.
		CustomLogger cl = getCustomLogger(usingClass);
		cl.setLevel(Level.toLevel(level));
		return cl;
	}

	@Override
	public CustomLogging getCustomLogging(String packagePrefix, String level)
			throws NullPointerException, IllegalArgumentException {
		// Handled like the class variant, but getLoggerName rejects null or empty prefixes before
		// any level is set.
		CustomLogger cl = getCustomLogger(packagePrefix);
		cl.setLevel(Level.toLevel(level));
		return cl;
	}

	@SuppressWarnings("rawtypes")
	private CustomLogger getCustomLogger(final Class usingClass) throws NullPointerException {
		return (CustomLogger) CustomLogger.getLogger(getLoggerName(usingClass));
	}

	private CustomLogger getCustomLogger(final String packagePrefix) throws NullPointerException, IllegalArgumentException {
		return (CustomLogger) CustomLogger.getLogger(getLoggerName(packagePrefix));
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void addSwingLogging(final Class usingClass, final JComponent logDisplay, String logLevel, String logPattern,
			boolean filterAtPrimaryLevel, int maxViewableLines) throws NullPointerException, IllegalArgumentException {
		// Only a JTextArea is accepted, because the appender appends text to it and trims it by
		// its line count.
		if (logDisplay == null) {
			throw new NullPointerException("Swing-Component is null");
		} else if (!(logDisplay instanceof JTextArea)) {
			throw new IllegalArgumentException("Unsupported Swing-Component: " + logDisplay.getClass().getName());
		} // end if
		// toLevel never returns null but maps unknown names to DEBUG, and the name comparison
		// below catches that. For example, "verbose" becomes DEBUG, which differs from "verbose",
		// and an IllegalArgumentException follows; "warn" matches WARN when case is ignored.
		Level level = Level.toLevel(logLevel);
		if (!level.toString().equalsIgnoreCase(logLevel)) {
			throw new IllegalArgumentException("Unsupported LogLevel: " + logLevel);
		} // end if
		addSwingAppender(getCustomLogger(usingClass).getLogger(), (JTextArea) logDisplay, level, logPattern,
				filterAtPrimaryLevel, maxViewableLines);
	}

	@Override
	public void addSwingLogging(final String packagePrefix, final JComponent logDisplay, String logLevel,
			String logPattern, boolean ignorePrimaryAppenderLoglevel, int maxViewableLines)
			throws NullPointerException, IllegalArgumentException {
		if (logDisplay == null) {
			throw new NullPointerException("Swing-Component is null");
		} else if (!(logDisplay instanceof JTextArea)) {
			throw new IllegalArgumentException("Unsupported Swing-Component: " + logDisplay.getClass().getName());
		} // end if
		// getLevel returns null for names not registered as levels, so null is checked before the
		// name comparison.
		Level level = Level.getLevel(logLevel);
		if (level == null || !level.toString().equalsIgnoreCase(logLevel)) {
			throw new IllegalArgumentException("Unsupported LogLevel: " + logLevel);
		} // end if
		addSwingAppender(getCustomLogger(packagePrefix).getLogger(), (JTextArea) logDisplay, level, logPattern,
				ignorePrimaryAppenderLoglevel, maxViewableLines);
	}

	SwingLogAppender addSwingAppender(Logger logger, final JTextArea logDisplayTextArea, final Level level,
			final String logPattern, boolean filterAtPrimaryLevel, int maxViewableLines) throws NullPointerException {
		PatternLayout logLayout;
		// Without a pattern, a level named PROSA gets DEFAULT_PROSA_PATTERN; any other level
		// leaves the layout null.
		if (TextUtils.isEmpty(logPattern)) {
			String pattern = level.name().equals("PROSA") ? DEFAULT_PROSA_PATTERN : logPattern;
			logLayout = TextUtils.isEmpty(pattern) ? null : PatternLayout.newBuilder().withPattern(pattern).build();
		} else {
			logLayout = PatternLayout.newBuilder().withPattern(logPattern).build();
		} // end if
		SwingLogAppender swingLogAppender = new SwingLogAppender(logDisplayTextArea, logLayout);
		// A count of 0 becomes the appender's default of 10, and a negative count means unlimited
		// lines.
		swingLogAppender.setMaxViewableLinesCount(maxViewableLines);
		// The switch filter comes first and starts disabled, so events pass on to the threshold
		// filter; enabling it later denies every event for this appender only.
		SwitchFilter filter = new SwitchFilter(DenyAllFilter.newBuilder().build());
		filter.setEnabled(false);
		swingLogAppender.addFilter(filter);
		swingLogAppender.addFilter(ThresholdFilter.createFilter(level, null, null));
		swingLogAppender.start();
		logger.addAppender(swingLogAppender);
		if (filterAtPrimaryLevel) {
			// an ancestor logger already writes into a Swing appender: suppress output of this one
			if (hasAcestorAppender(logger, SwingLogAppender.class)) {
				filter.setEnabled(true);
			} // end if
			// The filter is registered even when no ancestor has a Swing appender yet, so a Swing
			// appender added later on an ancestor can still switch it on.
			usingAncestorAppenderMap.put(logger.getName(), filter);
		} // end if
		// Runs for every new Swing appender, so registered effective descendants of this logger
		// stop writing into their own displays. A logger is never its own effective ancestor, so
		// this logger keeps its filter state.
		switchOffRegisteredDescendantAppenders(logger);
		return swingLogAppender;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void addDailyLogFileLogging(Class usingClass, String logFileName, String fileToday, boolean dayIsPrefix,
			String logLevel, String logPattern) throws NullPointerException, IllegalArgumentException {
		// Uses the same level validation as addSwingLogging: an unknown name comes back as DEBUG
		// and fails the comparison.
		Level level = Level.toLevel(logLevel);
		if (!level.toString().equalsIgnoreCase(logLevel)) {
			throw new IllegalArgumentException("Unsupported LogLevel: " + logLevel);
		} // end if
		addDailyLogFileAppender(getCustomLogger(usingClass).getLogger(), logFileName, fileToday, dayIsPrefix, level,
				logPattern);
	}

	@Override
	public void addDailyLogFileLogging(String packageName, String logFileName, String fileToday, boolean dayIsPrefix,
			String logLevel, String logPattern) throws NullPointerException, IllegalArgumentException {
		Level level = Level.getLevel(logLevel);
		if (level == null || !level.toString().equalsIgnoreCase(logLevel)) {
			throw new IllegalArgumentException("Unsupported LogLevel: " + logLevel);
		} // end if
		addDailyLogFileAppender(getCustomLogger(packageName).getLogger(), logFileName, fileToday, dayIsPrefix, level,
				logPattern);
	}

	AbstractAppender addDailyLogFileAppender(Logger logger, String logFileName, String fileToday,
			boolean asLogfileFileNamePrefix, final Level level, final String logPattern) throws NullPointerException {
		PatternLayout logLayout;
		// As for Swing appenders, an empty pattern is replaced only for the PROSA level. A null
		// layout then fails the builder's layout check with IllegalArgumentException, as does a
		// pattern lacking %d or %m.
		if (TextUtils.isEmpty(logPattern)) {
			String pattern = level.name().equals("PROSA") ? DEFAULT_PROSA_PATTERN : logPattern;
			logLayout = TextUtils.isEmpty(pattern) ? null : PatternLayout.newBuilder().withPattern(pattern).build();
		} else {
			logLayout = PatternLayout.newBuilder().withPattern(logPattern).build();
		} // end if
		// fileToday is the SimpleDateFormat pattern for the date part of the file name, and
		// asLogfileFileNamePrefix decides whether that part goes before or after the base name;
		// the date is fixed when newBuilder runs.
		AbstractAppender fileAppender = DailyLogFileAppender.newBuilder().withFileName(logFileName)
				.withDatePattern(fileToday).withDatePatternAsPrefix(asLogfileFileNamePrefix).setLayout(logLayout).build();
		// Unlike Swing appenders, file appenders get no switch filter and are not registered for
		// ancestor suppression.
		fileAppender.addFilter(ThresholdFilter.createFilter(level, null, null));
		fileAppender.start();
		logger.addAppender(fileAppender);
		return fileAppender;
	}

	// enables the switch filters of registered loggers that have the given logger as effective ancestor
	private void switchOffRegisteredDescendantAppenders(Logger logger) {
		// With nothing registered there is nothing to switch, so the context lookup is skipped
		// too.
		if ((logger == null) || usingAncestorAppenderMap.isEmpty()) {
            return;
		}
		LoggerContext loggerContext = logger.getContext();
		// Streaming over a synchronized map's entry set needs the map's own lock.
		synchronized (usingAncestorAppenderMap) {
			// hasLogger is checked first so getLogger only looks up existing loggers and creates
			// none for registered names that have no logger.
			usingAncestorAppenderMap.entrySet().stream().filter(e -> loggerContext.hasLogger(e.getKey()))
					.filter(e -> isEffectiveAncestor(logger, loggerContext.getLogger(e.getKey()))).map(Map.Entry::getValue)
					.forEach(f -> f.setEnabled(true));
		} // end synchronized
	}

	/**
	 * Tells whether logger's configuration is reached by walking up from otherLogger's
	 * configuration along additive links only. The walk starts at otherLogger's parent and stops
	 * after the first non-additive configuration. For example, with C (additive) below B
	 * (non-additive) below A, B counts as an ancestor of C but A does not. A non-additive
	 * otherLogger has no effective ancestor. Loggers without a configuration of their own share
	 * their nearest configured ancestor's configuration and are compared through it.
	 */
	private static boolean isEffectiveAncestor(Logger logger, Logger otherLogger) {
		if ((logger == null) || (otherLogger == null)) {
            return false;
		}
		LoggerConfig loggerConfig = logger.get();
		LoggerConfig otherLoggerConfig = otherLogger.get();
		LoggerConfig parentConfig = otherLoggerConfig.isAdditive() ? otherLoggerConfig.getParent() : null;
		while (parentConfig != null) {
			if (loggerConfig.equals(parentConfig)) {
				return true;
			}
			parentConfig = (parentConfig.isAdditive()) ? parentConfig.getParent() : null;
		} // end while
		return false;
	}

	/**
	 * Uses the same additive walk as isEffectiveAncestor and reports whether any configuration it
	 * reaches holds an appender of exactly appenderType. Subclasses do not match, and the logger's
	 * own configuration is not checked.
	 */
	private static boolean hasAcestorAppender(Logger logger, Class<? extends Appender> appenderType) {
		if ((logger == null) || (appenderType == null)) {
			return false;
		}
		LoggerConfig loggerConfig = logger.get();
		LoggerConfig parentConfig = loggerConfig.isAdditive() ? loggerConfig.getParent() : null;
		while (parentConfig != null) {
			for (Appender appender : parentConfig.getAppenders().values()) {
				if ((appender != null) && appender.getClass().equals(appenderType)) {
					return true;
				}
			}
			parentConfig = (parentConfig.isAdditive()) ? parentConfig.getParent() : null;
		} // end while
		return false;
	}

	// ----------------------- Hilfsmethoden -------------------------------------------------
	@SuppressWarnings("rawtypes")
	private static String getLoggerName(final Class usingClass) throws NullPointerException {
		// A null class fails here with NullPointerException from getName.
		return LOGGER_NAME_PREFIX + usingClass.getName();
	}

	private static String getLoggerName(final String packagePrefix) throws NullPointerException, IllegalArgumentException {
		// Ensures that every returned name has text after the prefix's dot.
		if (packagePrefix == null) {
			throw new NullPointerException("Packageprefix is null");
		} else if (TextUtils.isEmpty(packagePrefix)) {
			throw new IllegalArgumentException("Packageprefix is empty!");
		} // end if
		return LOGGER_NAME_PREFIX + packagePrefix;
	}

}
